/*
 * Test shadow that replaces the package manager's storage-freeing call, so the caller's observer
 * is told at once that removal has completed.
 */
package lanbetra.memorybooster.full;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager takes a request to free storage and never answers it; a phone's
 * system answers once it has cleaned the app caches. This one answers at once, so a boost that
 * cleans caches goes on as it would on a phone.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSystemPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
        try {
            // Reports success with a null package name. A RemoteException from the observer
            // becomes an unchecked error, so it fails the test.
            observer.onRemoveCompleted(null, true);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }
}
