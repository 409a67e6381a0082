/*
 * Marks each SoundPool sample as ready in AudioBridge.loadedSounds when loading finishes, whatever
 * the status, so play will use it.
 */
package com.torterio.plight;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener
{
    final AudioBridge owner;

    SoundLoadListener(AudioBridge owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        owner.loadedSounds.put(sampleId, true);
    }
}
