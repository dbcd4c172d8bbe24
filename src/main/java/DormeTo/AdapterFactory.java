/*
 * Builds an Adapter that forwards callbacks to a Target, trying a WrappedAdapter first and falling
 * back to a DirectAdapter when building the wrapped one throws. Both variants route calls the same
 * way: onBytes and onBytesAlt both go to target.handleBytes with identical arguments, onName goes
 * to handleName and onEvent goes to handleEvent. The Target therefore cannot tell the two byte
 * callbacks apart.
 */
package DormeTo;

class AdapterFactory {
  public static Adapter create(final Target target, Object owner) {
    Adapter adapter = createWrapped(target, owner);
    // A null here means the wrapped constructor threw. If the direct constructor throws as well,
    // create returns null.
    if (adapter == null) {
      adapter = createDirect(target, owner);
    }
    return adapter;
  }

  private static Adapter createDirect(final Target target, Object owner) {
    try {
      return new DirectAdapter(target, owner) {
        @Override
        public void onBytes(byte[] data, String first, String second, String third, boolean[] flags) {
          target.handleBytes(data, first, second, third, flags);
        }

        @Override
        public void onBytesAlt(byte[] data, String first, String second, String third, boolean[] flags) {
          target.handleBytes(data, first, second, third, flags);
        }

        @Override
        public void onName(String name) {
          target.handleName(name);
        }

        @Override
        public void onEvent(AsnException error, Object source, Object value) {
          target.handleEvent(error, source, value);
        }
      };
    } catch (Throwable t) {
      // Any Throwable from the constructor, errors included, becomes null so that the caller can
      // try the other variant.
      return null;
    }
  }

  private static Adapter createWrapped(final Target target, Object owner) {
    try {
      return new WrappedAdapter(target, owner) {
        @Override
        public void onBytes(byte[] data, String first, String second, String third, boolean[] flags) {
          target.handleBytes(data, first, second, third, flags);
        }

        @Override
        public void onBytesAlt(byte[] data, String first, String second, String third, boolean[] flags) {
          target.handleBytes(data, first, second, third, flags);
        }

        @Override
        public void onName(String name) {
          target.handleName(name);
        }

        @Override
        public void onEvent(AsnException error, Object source, Object value) {
          target.handleEvent(error, source, value);
        }
      };
    } catch (Throwable t) {
      return null;
    }
  }
}
