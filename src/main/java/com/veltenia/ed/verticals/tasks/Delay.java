/*
 * Background task that sleeps for a fixed number of milliseconds and then succeeds with no result,
 * so a listener or subclass can act after the delay.
 */
package com.veltenia.ed.verticals.tasks;

public class Delay extends ErrorCheckingTask<Void> {

    private long delay;

    public Delay(long delay) {
        // Thread.sleep rejects negative values, so any value below 1 becomes 0.
        if (delay > 0) {
            this.delay = delay;
        } else {
            this.delay = 0;
        }
    }

    @Override
    public Void tryInBackground() {
        if (!isCancelled()) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                // Disregard
            }
        }
        return null;
    }

    @Override
    public void onFailure(Exception exception) {
    }

    @Override
    public void onSuccess(Void t) {
    }

}
