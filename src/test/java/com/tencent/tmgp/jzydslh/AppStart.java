package com.tencent.tmgp.jzydslh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start under Robolectric: the manifest's application, then MainActivity from its
 * launcher intent. With -Dcalls=FILE it plays the page's bridge calls, one "HandlerName json" a
 * line, and prints each reply and what the screen did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Page page = new Page();
        screen(page);
        String file = System.getProperty("calls");
        if (file == null || page.web == null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty()) {
                continue;
            }
            String[] call = line.trim().split("\\s+", 2);
            System.out.println("> " + line.trim());
            String id = page.send(call[0], call.length > 1 ? call[1] : "{}");
            boolean left = screen(page);
            if (left) {
                // Another app took the screen; the user comes back to the game.
                page.controller.pause().stop().restart().resume();
            }
            String reply = page.reply(id);
            System.out.println(reply == null ? "  no reply" : "  reply: " + reply);
        }
    }

    private String urlShown;
    private int toastsShown;

    /**
     * Prints what the screen did since the last look; true when another screen was started.
     */
    private boolean screen(Page page) {
        String url = page.web == null ? null : shadowOf(page.web).getLastLoadedUrl();
        if (url != null && !url.equals(urlShown)) {
            System.out.println("  url loaded: " + url);
            urlShown = url;
        }
        for (; toastsShown < ShadowToast.shownToastCount(); toastsShown++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        boolean started = false;
        for (Intent intent; (intent = shadowOf(page.activity).getNextStartedActivity()) != null; started = true) {
            System.out.println("  activity started: " + intent.getAction() + " " + intent.toUri(0));
        }
        return started;
    }
}
