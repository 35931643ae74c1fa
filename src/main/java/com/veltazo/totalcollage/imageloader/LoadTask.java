/*
 * Runs one BitmapLoader request as an AsyncTask. The background step waits on the owner's lock
 * while the owner is paused, then decodes unless the task is cancelled or the owner is destroyed.
 * The main-thread step sends the result, or null if cancellation came first, to the owner's
 * listener. A cancelled task wakes every task waiting on the lock.
 */
package com.veltazo.totalcollage.imageloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.thumbnail.loader.request.ThumbRequest;

class LoadTask extends AsyncTask<Void, Void, Bitmap> {

    final BitmapLoader owner;
    private Object request;

    public LoadTask(BitmapLoader owner, Object request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        synchronized (owner.lock) {
            // Rechecked after each wake, because notifyAll wakes every waiter; an interrupt is
            // ignored and only leads back to this check.
            while (owner.paused && !isCancelled()) {
                try {
                    owner.lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        if (bitmap == null && !isCancelled() && !owner.destroyed) {
            bitmap = this.owner.loadBitmap(request);

        }

        return bitmap;
    }


    @Override
    protected void onPostExecute(Bitmap bitmap) {
        deliver(bitmap);
    }

    protected void deliver(Bitmap bitmap) {
        // Checked again on the main thread, since cancel or destroy can happen during the decode.
        boolean shouldBeCancelled = isCancelled() || owner.destroyed;
        owner.notifyListener(shouldBeCancelled ? null : bitmap, (ThumbRequest) request);
    }


    @Override
    protected void onCancelled(Bitmap bitmap) {
        finishCancelled(bitmap);
    }

    /**
     * Cancelled tasks skip onPostExecute, so this only wakes the paused tasks.
     */
    protected void finishCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        synchronized (owner.lock) {
            // unpause the worker threads so the process can finish
            owner.lock.notifyAll();
        }
    }

}
