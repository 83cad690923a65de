/*
 * Gives each package name one cached Glide key built from the app's version code, so disk-cache
 * keys built from it change when the version code changes.
 */
package app.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PackageSignatures {

  private static final ConcurrentHashMap<String, Key> signatureCache =
      new ConcurrentHashMap<>();

  private static Key createSignature(Context context) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
          0 /*flags*/);
    } catch (PackageManager.NameNotFoundException e) {
      // A failed lookup only prints the trace, leaving packageInfo null so the random fallback
      // below is used.
      e.printStackTrace();
    }

    // Falls back to a random value when the version code is unavailable
    final String versionCode = packageInfo != null
        ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();

    return  new StringSignature(versionCode);
  }

  public static Key getSignature(Context context) {
    Key signature;
    String packageName = context.getPackageName();
    // Two threads can both miss and build keys. putIfAbsent keeps the first one stored and the
    // other thread returns that one, so every caller gets the same key for a package.
    if ((signature = signatureCache.get(packageName)) == null) {
      signature = createSignature(context);
      Key previous = signatureCache.putIfAbsent(packageName, signature);
      if (previous != null) {
        signature = previous;
      }
    }
    return signature;
  }
}
