/*
 * Declares callbacks for reporting progress, errors, warnings and info by code, completion, and
 * the creation, addition and export of keys, along with their identifying details.
 */
package DormeTo;

public interface KeyringLogger
{
  public abstract void onProgress(String name, int value, String message);

  public abstract void onError(int code, String message);

  public abstract void onWarning(int code, String message);

  public abstract void onDone();

  public abstract void onInfo(int code, String message);

  /**
   * created and expires are passed as int values, and flags is an int array.
   */
  public abstract void onKeyCreated(String userId, String keyId, String fingerprint, String algorithm, int keyLength, int created, int expires, String usage, int[] flags);

  public abstract void onKeyAdded(String keyId, int code, int flags, String message);

  public abstract void onKeyExported(int code, byte[] data, int offset, int length, String keyId, String userId, int flags);
}
