/*
 * Robolectric tests for the torch module, playSound and the loading dialog, with the PhotoCamera
 * shadow applied to cameras. The torch tests set flash support through the shared camera
 * parameters before building the module. They then read the camera the module opened from
 * PhotoCamera.last and check its preview, its release and the flash mode. The sound test records
 * each MediaPlayer created and registers media info for each raw tone, so players can take those
 * tones as data sources.
 */
package com.dorrobex.moduleUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.Camera;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import com.dorrobex.DVTorch.DVTorch;
import com.dorrobex.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


import example.PhotoCamera;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class UtilsTest {
    private Harness harness;

    @Before
    public void setUp() {
        harness = new Harness();
    }

    /** The device's camera 0, whose parameters every opening shares. */
    private static Camera.Parameters parameters() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // Released at once so this helper never leaves a camera held between checks.
        camera.release();
        return parameters;
    }

    @Test
    public void torchTogglesOpensAndClosesThroughTheCamera() throws Exception {
        // Off and torch are supported before the module is built, so its first toggle finds torch
        // available.
        shadowOf(parameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        DVTorch torch = harness.module(DVTorch.class);
        torch.jsmethod_toggle(harness.call("{}"));
        // The camera the first toggle opened; open leaves it previewing, so that toggle turned the
        // torch on.
        Camera lit = PhotoCamera.last;
        torch.jsmethod_open(harness.call("{}"));
        assertTrue(shadowOf(lit).isPreviewing());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters().getFlashMode());

        // Toggling from on releases that camera and puts the shared flash mode back to off.
        torch.jsmethod_toggle(harness.call("{}"));
        assertTrue(shadowOf(lit).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
        torch.jsmethod_open(harness.call("{}"));
        // open from off opens a new camera, so it is read again from PhotoCamera.last.
        lit = PhotoCamera.last;
        assertTrue(shadowOf(lit).isPreviewing());
        // close releases that camera and resets the mode to off.
        torch.jsmethod_close(harness.call("{}"));
        assertTrue(shadowOf(lit).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters().getFlashMode());
    }

    @Test
    public void torchStaysOffWithoutFlash() throws Exception {
        // Removing the supported list leaves the camera with no flash modes.
        parameters().remove("flash-mode-values");
        DVTorch torch = harness.module(DVTorch.class);
        torch.jsmethod_toggle(harness.call("{}"));
        // The camera the toggle opened never starts a preview, and the flash mode stays at auto,
        // so no torch mode was set.
        assertFalse(shadowOf(PhotoCamera.last).isPreviewing());
        assertEquals("auto", parameters().getFlashMode());
    }

    @Test
    public void playSoundPlaysTheNamedTone() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is added to players, which counts the players
        // playSound makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        List<DataSource> tones = new ArrayList<>();
        for (String name : new String[] {"approval", "remind", "system"}) {
            // Looks up each tone's raw resource id by name in the page's package.
            int id = harness.page.getResources().getIdentifier(name, "raw", harness.page.getPackageName());
            tones.add(DataSource.toDataSource(harness.page, Uri.parse("android.resource://com.example.cdw/" + id)));
            // MediaInfo of 300 ms duration and no preparation delay, so each tone can be set as a
            // data source and prepared.
            ShadowMediaPlayer.addMediaInfo(tones.get(tones.size() - 1), new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        ((AudioManager) harness.page.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        APIModuleUtils utils = harness.module(APIModuleUtils.class);
        utils.jsmethod_playSound(harness.call("{bellName:'remind'}"));
        utils.jsmethod_playSound(harness.call("{bellName:'remind'}"));
        // A second remind while the first still plays makes no new player: one player, playing the
        // remind tone at index 1.
        assertEquals(1, players.size());
        assertEquals(tones.get(1), shadowOf(players.get(0)).getDataSource());
        assertTrue(players.get(0).isPlaying());
        // A different tone makes a second player, playing system at index 2.
        utils.jsmethod_playSound(harness.call("{bellName:'system'}"));
        assertEquals(2, players.size());
        assertEquals(tones.get(2), shadowOf(players.get(1)).getDataSource());
        assertTrue(players.get(1).isPlaying());
    }

    @Test
    public void loadingDialogShowsItsLayoutAndIsDismissed() {
        AlertDialog dialog = Utils.showLoadingDialog(harness.page);
        assertTrue(dialog.isShowing());
        ArrayList<View> texts = new ArrayList<>();
        // The loading text must appear exactly once in the dialog's view tree.
        dialog.getWindow().getDecorView().findViewsWithText(texts, "加载中…", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, texts.size());
        // dismissLoadingDialog hides the same instance showLoadingDialog returned.
        Utils.dismissLoadingDialog(dialog);
        assertFalse(dialog.isShowing());
    }
}
