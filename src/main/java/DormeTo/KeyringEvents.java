/*
 * Declares callbacks for reporting raw key data, whole key blocks, file entries, error codes and
 * plain messages.
 */
package DormeTo;

public interface KeyringEvents
{
  public abstract void onKeyData(byte[] data, String keyId, String userId, String name, int offset, int length);

  public abstract void onKeyBlock(byte[] data, String keyId, String userId, String name, boolean secret);

  public abstract void onErrorCode(int code, String message);

  public abstract void onFileEntry(String fileName, int index, String name, int size);

  public abstract void onMessage(String message);
}
