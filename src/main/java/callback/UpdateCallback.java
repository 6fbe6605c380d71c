/*
 * Receives an UpdateError when an update check ends without installing.
 */
package callback;

import error.UpdateError;

/**
 * Told how an update check ended when it did not end in an install (see UpdateError's codes).
 */
public interface UpdateCallback {
    void onError(UpdateError error);
}
