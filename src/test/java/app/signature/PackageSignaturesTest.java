/*
 * Robolectric tests for PackageSignatures and StringSignature. They check that the key for an
 * installed package comes from its version code and is cached per package. A package unknown to
 * the manager gets its own random key. Two StringSignatures are equal, hash alike and write the
 * same disk-cache digest exactly when their strings match and their classes are the same.
 */
package app.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.bumptech.glide.load.Key;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PackageSignaturesTest {

    /**
     * Runs a key through updateDiskCacheKey into SHA-256, so two keys can be compared by the bytes
     * they add to a disk cache key.
     */
    private static byte[] digest(Key key) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        key.updateDiskCacheKey(md);
        return md.digest();
    }

    @Test
    public void oneKeyPerPackageFromItsVersionCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the version code in Robolectric's package info, so the key is built from 42.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 42;
        Key key = PackageSignatures.getSignature(app);
        assertEquals(new StringSignature("42"), key);
        // A second call returns the same object, not just an equal one.
        assertSame(key, PackageSignatures.getSignature(app));

        // A package the manager does not know gets a random key of its own, kept for later calls.
        Context unknown = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "no.such.package";
            }
        };
        Key random = PackageSignatures.getSignature(unknown);
        assertSame(random, PackageSignatures.getSignature(unknown));
        // The random key does not match the version-code key of the real package.
        assertNotEquals(key, random);
    }

    @Test
    public void keysAreEqualExactlyWhenTheVersionStringsAre() throws Exception {
        StringSignature v3 = new StringSignature("3");
        StringSignature other3 = new StringSignature("3");
        StringSignature v4 = new StringSignature("4");
        assertEquals(v3, other3);
        assertEquals(v3.hashCode(), other3.hashCode());
        assertArrayEquals(digest(v3), digest(other3));
        assertNotEquals(v3, v4);
        // Different version strings must give different disk-cache digests as well as unequal
        // keys.
        assertFalse(java.util.Arrays.equals(digest(v3), digest(v4)));
        // An anonymous subclass with the same string is not equal, so equality also depends on the
        // exact class.
        assertNotEquals(v3, new StringSignature("3") { });
    }
}
