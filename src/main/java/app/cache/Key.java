package app.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A cache key: equal keys must give equal hash codes and add the same bytes to a digest.
 */
public interface Key {

  void updateDigest(MessageDigest messageDigest) throws UnsupportedEncodingException;

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
