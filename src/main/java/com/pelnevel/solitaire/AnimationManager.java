/*
 * Drives a set of Animated objects from one Handler on the thread that first calls add. That first
 * add posts AnimateTask after 5 ms. Each pass calls performAnimation on every object and
 * reschedules itself 15 ms later while a handler remains. All list access locks on objects.
 * Removals asked for during a pass wait in objectsToRemove until the pass ends, and when the list
 * empties the handler is dropped, which ends the loop.
 */
package com.pelnevel.solitaire;

import android.os.Handler;

import java.util.ArrayList;

public class AnimationManager {
    private Handler handler;

    private ArrayList<Animated> objects;

    private ArrayList<Animated> objectsToRemove;

    private boolean running;

    public AnimationManager() {
        objects = new ArrayList<Animated>(52);
        objectsToRemove = new ArrayList<Animated>();
    }

    public void add(Animated obj) {
        synchronized (objects) {
            objects.add(obj);
            if (handler == null) {
                handler = new Handler();
                handler.postDelayed(AnimateTask, 5);
            }
        }
    }

    /**
     * Removing during a pass would break the for-each loop over objects, so the object is queued
     * instead.
     */
    public void remove(Animated obj) {
        synchronized (objects) {
            if (running) {
                objectsToRemove.add(obj);
            } else {
                objects.remove(obj);
                if (handler != null && objects.size() == 0) {
                    try {
                        handler.removeCallbacks(AnimateTask);
                    } catch (Throwable e) {
                    }
                    handler = null;
                }
            }
        }
    }

    public void stopAnimations() {
        synchronized (objects) {
            if (objects.size() > 0) {
                for (Animated obj : objects) {
                    obj.stopAnimation();
                }
                objects.clear();
                if (handler != null) {
                    try {
                        handler.removeCallbacks(AnimateTask);
                    } catch (Throwable e) {
                    }
                    handler = null;
                }
            }
        }
    }
    
    private Runnable AnimateTask = new Runnable() {
        public void run() {
            try {
                runAnimations();
            } catch (Throwable e) {
                // A throwing object stops every animation and drops the handler, so no further
                // pass is posted.
                try {
                    // The failed pass never reached its end: its removals are dropped with it.
                    running = false;
                    objectsToRemove.clear();
                    stopAnimations();
                } catch (Throwable e1) {
                }
                handler = null;
                return;
            }
            if (handler != null) {
                handler.postDelayed(AnimateTask, 15);
            }
        } 
    };
    
    private void runAnimations() {
        synchronized (objects) {          
            running = true;
            for (Animated obj : objects) {
                obj.performAnimation();
            }
            // Cleared before the queued removals are replayed, so remove takes the direct path
            // instead of queueing them again.
            running = false;       
            if (objectsToRemove.size() > 0) {
                for (Animated obj : objectsToRemove) {
                    remove(obj);
                }
                try {
                    objectsToRemove.clear();
                } catch (Throwable e) {
                    objectsToRemove = new ArrayList<Animated>();
                }
            }
        }
    }
}
