package app.io;

import java.util.ArrayDeque;
import java.util.Queue;

final class Queues {

  private Queues() {
  }

  /**
   * Returns an empty queue with room for the given number of items before it grows.
   */
  static <T> Queue<T> newQueue(int size) {
    return new ArrayDeque<>(size);
  }
}
