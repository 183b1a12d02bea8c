/*
 * Plays short sound resources through one shared MediaPlayer, following the stored PlaySounds
 * option.
 */
package com.raldario.com.decto;

import Resources.SavedSettings;

import Tools.Enums.SettingsEnums;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundPlayer {
    private static MediaPlayer mediaPlayer;

    public static void PlaySound(int soundResourceId, Context ctx)
    {
        try
        {
            // Stops and frees any earlier sound first, so at most one plays.
            if(mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // Only an explicit False mutes; any other value plays.
            if(!SavedSettings.GetSettingsValueBySettingName(SettingsEnums.SettingsNamesEnum.PlaySounds)
                    .equals(SettingsEnums.TrueFalseChoises.False))
            {
                mediaPlayer = MediaPlayer.create(ctx, soundResourceId);
                mediaPlayer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
