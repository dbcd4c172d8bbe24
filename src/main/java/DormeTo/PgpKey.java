/*
 * Wraps one OpenPGP key as a pair of key blocks, secret and public, either of which may be null.
 * Loading builds a fresh KeyRing from two keyring files or from raw packet bytes, looks up the key
 * that matches a user-ID filter, and copies that key's block references into this object. Read and
 * export calls pick a block through selectKey, which prefers either the secret or the public
 * block. Each export has a write variant that fills a TextBuffer and a get variant that returns
 * the buffer's text. Calls that change the key first reload both blocks through refreshKeys, then
 * unlock the secret block through unlockSecretKey using the stored passphrase or the callback,
 * change the secret block, and then update the public block or rebuild it from the secret block.
 * The optional monitor receives progress messages and the user-ID and signature reports.
 */
package DormeTo;

import java.util.Vector;

/**
 * 表示由单个主密钥及其相关数据组合而成的 OpenPGP 密钥。
 * <p>
 * 密钥可以从密钥环文件或包含密钥原始数据的字节数组中加载。
 * </p>
 */
public class PgpKey extends BaseKeyRing {
    /**
     * May be null while secretKey is set; getPublicKey then derives it from the secret block and
     * stores the result here. isEmpty is true only when both blocks are null.
     */
    private PgpKeyBlock publicKey;  // 公钥块
    /**
     * The only block that can be unlocked and used for signing, and the source from which a
     * missing public block is extracted.
     */
    private PgpKeyBlock secretKey;  // 私钥块
    /**
     * Null until createKeyRing runs, and replaced by a new ring on every load. readKeyRingFiles,
     * loadPacketBytes and findKeyById throw 508 while it is null. setUserIdFilter uses it to
     * choose another key after a load.
     */
    private KeyRing keyRing;// 密钥环对象
    /**
     * The text here is what unlockSecretKey passes to unlock, and what the passphrase
     * callback receives as its starting value. createKey fills it with the passphrase.
     */
    private TextBuffer passphrase = new TextBuffer(); // 存储用于解锁私钥的密码短语的缓冲区
    /**
     * createKeyRing passes this monitor to the new ring as its listener, so a monitor set after
     * loading does not reach the current ring. notifyUserIds and notifyKeyStatus throw 508 without
     * it, and setUserIdFilter hands selection to it when it is present.
     */
    private KeyMonitor monitor;// 该类用于将消息返回给调用者
    /**
     * When set, unlockSecretKey asks it for the passphrase and uses its answer instead of the
     * stored text.
     */
    private PassphraseCallback passphraseCallback;// 当需要密码短语时调用该类
    /**
     * Holds the last filter used by a load, by importBytesRange (always "*"), or by
     * setUserIdFilter when no monitor is set.
     */
    private TextBuffer filterBuffer = new TextBuffer();  // 存储用户标识过滤器的缓冲区
    private TextBuffer outputBuffer = new TextBuffer();// 输出缓冲区
    /**
     * 初始化 PGPKey 类的新实例。
     */
    public PgpKey(){
        // A key built here has no keyring, so findByUserId returns null and setUserIdFilter does
        // nothing without a monitor, until one of the load methods runs.
        publicKey = null;
        secretKey = null;
        keyRing = null;
        monitor = null;
        passphraseCallback = null;
    }
    /**
     * 从密钥环初始化 PGPKey 类的实例。
     * @param keyringPath 指包含密钥环文件的目录名称。
     */
    public PgpKey(String keyringPath){
        // Uses the filter "*" (the same filter importBytesRange sets) and the file names
        // pubring.gpg and secring.gpg, through the two-argument path constructor.
        this(keyringPath,"*");
    }
    /**
    *初始化PGPKey类的实例。
    * @param keyData 包含要加载的密钥的字节数组。
     **/
    public PgpKey(byte[] keyData){
        // keyData must be non-null, because the delegated constructor reads keyData.length before
        // loading.
        this(keyData,"*");
    }
    /**
    *初始化PGPKey类的实例。
    * @param keyringPath 包含公钥环和私钥环的目录名称。
    * @param userIdFilter 用于标识要从密钥环中读取的密钥的用户标识。
     **/
    public PgpKey(String keyringPath,String userIdFilter){
        // Looks for pubring.gpg and secring.gpg inside keyringPath.
        loadFromFiles(keyringPath,"pubring.gpg","secring.gpg",userIdFilter);
    }
    /**
     从密钥环初始化PGPKey类的新实例。
     * @param keyringPath 包含密钥环文件的目录名称。
     * @param publicKeyring 包含公钥的密钥环文件的名称。
     * @param secretKeyring 包含私钥的密钥环文件的名称。
     * @param userIdFilter 用于标识要从密钥环中读取的密钥的用户标识。
     */
    public PgpKey(String keyringPath,String publicKeyring,String secretKeyring,String userIdFilter){
        loadFromFiles(keyringPath,publicKeyring,secretKeyring,userIdFilter);
    }
    /**
     *将字节数组加载到PGPKey对象中。
     * @param keyData 包含要加载的密钥的字节数组。
     * @param userIdFilter 用于标识要读取的密钥的用户标识。
     */
    public PgpKey(byte[] keyData,String userIdFilter){
        // Loads every byte of the array, since the whole length is passed as the count.
        loadFromBytes(keyData,keyData.length,userIdFilter);
    }
    /**
     *从密钥环文件加载密钥到PGPKey对象中。
     * @param keyringPath 包含公钥环和私钥环的目录名称 .
     * @param publicKeyring 包含公钥环的密钥环文件的名称.
     * @param secretKeyring 包含私钥环的密钥环文件的名称.
     * @param userIdFilter 用于标识要从密钥环中读取的密钥的用户标识。
     */
    public void loadFromFiles(String keyringPath,
                              String publicKeyring, String secretKeyring, String userIdFilter){
        // The filter is stored before loading, so getUserIdFilter reports it even when the load or
        // the lookup throws.
        filterBuffer.setText(userIdFilter);
        // Must run before readKeyRingFiles and findKeyById, which both throw 508 on a null ring;
        // it also discards any earlier ring.
        createKeyRing();
        readKeyRingFiles(keyringPath,publicKeyring, secretKeyring);
        // A null result leaves the previous blocks in place, because copyKeysFrom runs only after
        // this check passes.
        PgpKey pgpKey = findKeyById(userIdFilter);
        if (pgpKey==null){
            throw new PgpException(114,PgpUtil.errorMessage(
                    114));
        }
        // Copies the block references, not the blocks, so this object and the found key share the
        // same PgpKeyBlock instances.
        copyKeysFrom(pgpKey);
    }

 /**
     *将字节数组加载到PGPKey对象中。
     * @param keyBytes 包含要加载到PGPKey中的密钥的字节数组。
     * @param keySize 要从keyByte加载的字节数。
     * @param filter 用于标识要读取的密钥的用户标识。
 */
    public void loadFromBytes(byte[] keyBytes, int keySize, String filter){
        filterBuffer.setText(filter);
        createKeyRing();
        // Only the first keySize bytes of keyBytes are handed to the ring.
        loadPacketBytes(keyBytes,keySize);
        PgpKey pgpKey = findKeyById(filter);
        if (pgpKey==null){
            throw new PgpException(114,PgpUtil.errorMessage(
                    114));
        }
        copyKeysFrom(pgpKey);
    }
     /**
     * 获取加载密钥时使用的用户标识过滤器。
     * @return 用户标识过滤器。
     */
    public String getUserIdFilter(){
        // When a monitor is set, setUserIdFilter does not update this buffer, so the value can lag
        // behind the monitor's selection.
        return filterBuffer.getText();
    }

    /**
 * 获取指定密钥的ASCII编码。
 * @return 密钥的ASCII编码。
 */
    public String getKeyAscii(){
        TextBuffer keyBuffer = new TextBuffer();
        // On an empty key writeKey writes nothing, so the text of an untouched buffer is returned.
        writeKey(keyBuffer);
        return keyBuffer.getText();
    }
  /**
 * 将代表指定密钥的ASCII字节写入TextBuffer对象。
 * @param txtbuf 用于写入密钥的文本缓冲区对象。
 */
    public void writeKey(TextBuffer txtbuf){
        // The emptiness check keeps selectKey from throwing 508; the other write methods guarded
        // the same way also return without writing anything.
        if (this.isEmpty()){
            return;
        }
        // Secret-first selection: the secret block is exported when present, otherwise the public
        // one, whatever the local name suggests.
        PgpKeyBlock secretKeyBlock = selectKey(true);
        secretKeyBlock.exportKey(txtbuf);
    }
  /**
 * 获取指定密钥的ASCII编码。
 * @return 密钥的ASCII编码
 */
    public String getPublicKeyAscii(){
        TextBuffer keyBuffer = new TextBuffer();
        writeKeyAscii(keyBuffer);
        return keyBuffer.getText();
    }
  /**
 * 将密钥的ASCII编码写入TextBuffer对象。
 * @param txtbuf 用于写入ASCII密钥的文本缓冲区对象。
 */
    public void writeKeyAscii(TextBuffer txtbuf){
        if (this.isEmpty()){
            return;
        }
        // Also secret-first, unlike writeArmoredPublicKey, which always encodes the public block
        // (deriving it when needed).
        PgpKeyBlock keyBlock = selectKey(true);
        keyBlock.exportKeyAscii(txtbuf);
    }

   /**
 * 返回密钥指纹的十六进制文本（不含空格），可用作查找密钥的标识。
 * @return 指纹文本。
 */
    public String getFingerprintHex(){
        TextBuffer keyBuffer = new TextBuffer();
        writeFingerprintHex(keyBuffer);
        return keyBuffer.getText();
    }

  /**
 * 将密钥指纹的十六进制文本（不含空格）写入TextBuffer。
 * @param txtBuf 写入指纹的缓冲区。
 */
    public void writeFingerprintHex(TextBuffer txtBuf){
        if (this.isEmpty()){
            return;
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        // Uses the secret block when present; both blocks of one key are expected to report the
        // same fingerprint.
        pgpKeyBlock.exportFingerprintHex(txtBuf);
    }

   /**
 * 获取密钥ID文本（以0x开头的十六进制）。
 * @return 密钥ID的字符串。
 */
    public String getKeyIdText(){
        TextBuffer keyBuffer = new TextBuffer();
        writeKeyIdText(keyBuffer);
        return keyBuffer.getText();
    }

  /**
 * 将密钥ID文本（以0x开头的十六进制）追加到TextBuffer对象。
 * @param txtBuf 用于写入密钥ID的文本缓冲区对象。
 */
    public void writeKeyIdText(TextBuffer txtBuf){
        if (isEmpty()){
            return;
        }
        // The ID is built in a scratch buffer and formatted there, so formatKeyId sees only the ID
        // and not any text already in txtBuf.
        TextBuffer hashBuffer = new TextBuffer();
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        pgpKeyBlock.exportKeyIdText(hashBuffer);
        PgpUtil.formatKeyId(hashBuffer);
        // Appends instead of replacing, which lets describe place the ID after its "[KeyId: "
        // prefix.
        txtBuf.appendChars(hashBuffer.getText(), hashBuffer.length());
    }

   /**
 * 返回用于解锁私钥的密码短语。
 * @return 密码短语。
 */
    public String getPassphrase(){
        return passphrase.getText();
    }

  /**
 * 设置用于解锁私钥的密码短语。
 * @param passphrase ：密码短语的值
 */
    public void setPassphrase(String passphrase){
        // Only stores the text; nothing is checked until the next unlock. checkPassphrase tests a
        // candidate without storing it.
        this.passphrase.setText(passphrase);
    }
  /**
 * 获取密钥的指纹（每四位十六进制一组）。
 * @return：指纹的字符串
 */
    public String getFingerprint(){
        TextBuffer idBuffer = new TextBuffer();
        writeFingerprint(idBuffer);
        return idBuffer.getText();
    }


  /**
 * 将密钥的指纹（每四位十六进制一组）写入TextBuffer。
 * @param idBuffer ：用于写入指纹的文本缓冲区对象。
 */
    public void writeFingerprint(TextBuffer idBuffer){
        if (this.isEmpty()){
            return;
        }
        PgpKeyBlock keyBlock = selectKey(true);
        keyBlock.exportFingerprint(idBuffer);
    }
    /**
  * 返回主键的主用户ID。
  * @return 返回键的主要用户ID。
  */
    public String getPrimaryUserIdString(){
        // An empty key yields an empty string here instead of the 508 that selectKey would throw.
        if (this.isEmpty()){
            return "";
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        return pgpKeyBlock.primaryUserId();
    }

   /**
 * 返回钥匙的长度。
 * @return 返回的密钥长度。
 */
    public int getKeyStrength(){
        // 0 stands for an empty key; otherwise the value comes from the secret-first block.
        if (this.isEmpty()){
            return 0;
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        return pgpKeyBlock.keyStrength();
    }

    /**
 * 返回密钥的算法ID
 * @return 返回密钥的算法ID
 */
    public int getAlgorithm(){
        if (this.isEmpty()){
            return 0;
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        return pgpKeyBlock.algorithm();
    }

   /**
 * 确定密钥块是否具有秘密密钥。
 * @return 如果密钥块有一个秘密密钥返回为真，否则为假。
 */
    public boolean hasSecretKey(){
        // Reads the field directly, so a public block derived later by getPublicKey does not
        // change this result.
        return secretKey!=null;
    }

   /**
 * 确定密钥块是否有公钥。
 * @return 如果密钥块有一个公钥返回为真，否则为假。
 */
    public boolean hasPublicKey(){
        // Becomes true after any call to getPublicKey on a key that has only a secret block,
        // because that call stores the derived block.
        return publicKey!=null;
    }

    /**
     * 决定公钥是否被撤销。
     * @return 如果公钥被撤销，则为真，否则为假。
     */
    public boolean isRevoked(){
        // Checks only the stored public block; a key that holds only a secret block reports false
        // until getPublicKey has derived and stored a public block.
        return publicKey!=null && publicKey.hasRevocation();
    }

    /**
     * 返回钥匙的密钥ID。
     * @return 密钥标识的十六进制字符串表示。
     */
    public String getKeyIdHex()
    {
        TextBuffer idBuffer = new TextBuffer();
        writeKeyIdHex(idBuffer);
        return idBuffer.getText();
    }
   /**
     * 写钥匙的密钥id。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyIdHex(TextBuffer dest){
        if (this.isEmpty()){
            return;
        }
        // Hex of the numeric ID from getKeyIdValue; writeKeyIdText instead uses the block's own ID
        // text passed through formatKeyId.
        PgpUtil.writeHex(getKeyIdValue(), dest);
    }

   /**
     * 获取此密钥块的密钥标识。
     * @return 此密钥块的键标识。
     */
    public int getKeyIdValue(){
        if (this.isEmpty()){
            return 0;
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        // Secret-first, like most identity accessors; 0 is returned for an empty key.
        return pgpKeyBlock.keyIdValue();
    }

    /**
     * 获取密钥的位长度。
     * @return 密钥的位长。
     */
    public int getBitLength(){
        if (this.isEmpty()){
            return 0;
        }
        // Public-first selection, unlike getKeyStrength, which reads the secret block when one
        // exists.
        PgpKeyBlock pgpKeyBlock = selectKey(false);
        return pgpKeyBlock.bitLength();
    }

    /**
     * 获取指定键的主要用户ID。
     * @return 指定键的主要用户ID。
     */
    public String getKeyIdentity(){
        TextBuffer idBuffer = new TextBuffer();
        writeKeyIdentity(idBuffer);
        return idBuffer.getText();
    }

    /**
     * 将键的主要用户ID写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyIdentity(TextBuffer dest){
        if (this.isEmpty()){
            return;
        }
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        // Written by the secret-first block; notifyKeyStatus uses this text as the identity of
        // signers and of this key.
        pgpKeyBlock.exportIdentity(dest);
    }


    /**
     * 设置用户ID过滤器以加载指定的密钥。
     * @param uIdFilter ：用于标识从密钥环中读取的密钥的用户ID。
     */
    public void setUserIdFilter(String uIdFilter) {
        // 有监视器时交给监视器处理，否则从已加载的密钥环中重新选择密钥。
        if (monitor!=null){
            // With a monitor, the filter buffer and the current blocks are left unchanged;
            // selection is up to the monitor.
            monitor.selectUserId(uIdFilter);
        } else if (keyRing != null) {
            // Without a monitor and without a keyring (for example after createKey), the call does
            // nothing at all.
            filterBuffer.setText(uIdFilter);
            PgpKey pgpKey = findKeyById(uIdFilter);
            // An unmatched filter throws 114 but leaves the old blocks, although the filter buffer
            // already holds the new value.
            if (pgpKey==null){
                throw new PgpException(114,PgpUtil.errorMessage
                        (114));
            }
            copyKeysFrom(pgpKey);
        }
    }
    /**
     * 获取ASCII铠装格式的公钥块。
     * @return 铠装的公钥。
     */
    public String getArmoredPublicKey()
    {
        TextBuffer keyBuffer = new TextBuffer();
        writeArmoredPublicKey(keyBuffer);
        return keyBuffer.getText();
    }
    /**
     * 将公钥块以ASCII格式写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeArmoredPublicKey(TextBuffer dest)
    {
        // At least one block is needed, because getPublicKey below can derive the public block
        // from the secret block.
        if (!hasPublicKey() && ! hasSecretKey()){
            return;
        }
        TextBuffer keyBuffer = new TextBuffer();
        // Calling getPublicKey stores a derived public block in the field, so hasPublicKey is true
        // after this call on a secret-only key.
        PgpKeyBlock.encode(getPublicKey(), keyBuffer);
        ArmorWriter.writeArmored(dest, keyBuffer.getBytes(), keyBuffer.length(),
                1);
    }

    /**
     * 获取ASCII铠装格式的私钥块。
     * @return 铠装的私钥；没有私钥时为空字符串。
     */
    public String getArmoredSecretKey(){
        TextBuffer keyBuffer = new TextBuffer();
        writeArmoredSecretKey(keyBuffer);
        return keyBuffer.getText();
    }
    /**
     * 将私钥块以ASCII格式写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeArmoredSecretKey(TextBuffer dest){
        if (!hasSecretKey()){
            return;
        }
        TextBuffer keyBuffer = new TextBuffer();
        // The same binary-then-armor path as writeArmoredPublicKey, but with armor argument 2
        // instead of 1.
        PgpKeyBlock.encode(getSecretKey(), keyBuffer);// 将私钥块编码为二进制。
        ArmorWriter.writeArmored(dest, keyBuffer.getBytes(), keyBuffer.length(),2);
    }
  /**
     * 从公钥和私钥中获取关键字节。
     * @return 从公钥和私钥获得的默认字节。
     */
    public byte[] getKeyBytes()
    {
        TextBuffer keyBuffer = new TextBuffer();
        writeKeyBytes(keyBuffer);
        return keyBuffer.getBytes();
    }

    /**
     * 将公钥块和私钥块的编码写入指定缓冲区。
     * @param dest ：要写入关键字节的目标缓冲区。
     */
    public void writeKeyBytes(TextBuffer dest)
    {
        // The public block is added before the secret block, so encodeAll writes them in that
        // order.
        Vector v = new Vector();
        if (hasPublicKey()){
            v.add(getPublicKey());
        }
        if (hasSecretKey()){
            v.add(getSecretKey());
        }
        // With no blocks nothing is written, and getKeyBytes returns the bytes of an empty buffer.
        if (v.size()<=0){
            return;
        }
        PgpKeyBlock.encodeAll(v, dest);
    }

    /**
     * 从字节数组中导入密钥。
     * @param data ：密钥的值。
     */
    public void importBytes(byte[] data)
    {
        // data must be non-null, because data.length is read before the range check.
        importBytesRange(data, 0, data.length);
    }

    /**
     * 从字节数组的一部分中导入密钥。
     * @param data ：包含密钥的字节数组。
     * @param offset ：访问信息的偏移量。
     * @param count ：要复制的阵列元素的数量。
     */
    public void importBytesRange(byte[] data, int offset, int count)
    {
        // A null array or a count of zero or less returns quietly and keeps the current key and
        // filter.
        if (data == null || count <= 0) return;
        // The filter is reset to "*", replacing any filter from an earlier load.
        filterBuffer.setText("*");
        createKeyRing();
        // Copies count bytes starting at offset into a new array, so the ring sees the key data
        // starting at index 0; for example offset 10 and count 300 gives a 300-byte array.
        byte[] str = ByteSlices.copyRange(data, offset, count);
        loadPacketBytes(str, count);
        PgpKey pgpKey = findKeyById("*");
        if (pgpKey == null){
            throw new PgpException(114, PgpUtil.errorMessage(114));
        }
        copyKeysFrom(pgpKey);
    }
    /**
     * 将密钥详细信息写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyDetails(TextBuffer dest) {
        // There is no isEmpty check, so an empty key throws 508 from selectKey. writeKeyFlags,
        // writeKeyTrust and isKeyInvalid behave the same way.
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        // Secret-first, so details describe the secret block whenever one is present.
        pgpKeyBlock.exportDetails(dest);
    }
    /**
     * 将密钥标记写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyFlags(TextBuffer dest) {
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        pgpKeyBlock.exportFlags(dest);
    }
    /**
     * 将密钥信任写入文本缓冲区。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyTrust(TextBuffer dest) {
        PgpKeyBlock pgpKeyBlock = selectKey(true);
        pgpKeyBlock.exportTrust(dest);
    }
    /**
     * 确定关键字是否无效。
     * @return 如果关键字无效返回为真，否则返回为假。
     */
    public boolean isKeyInvalid() {
        // Public-first and without an isEmpty check, so an empty key throws 508 here.
        PgpKeyBlock keyBlock = selectKey(false);
        return keyBlock.isInvalid();
    }

    /**
     * 获取公钥信息。
     * @return 公钥信息。
     */
    public String getPublicKeyInfo(){
        TextBuffer dest = new TextBuffer();
        this.writePublicKeyInfo(dest);
        return dest.getText();
    }

    /**
     * 将公钥信息写入文本缓冲区。
     * @param dest ：要写入公钥信息的目标字符串缓冲区。
     */
    public void writePublicKeyInfo(TextBuffer dest) {
        if (isEmpty()){
            return;
        }
        // Public-first selection; the secret block is used only when there is no public block.
        PgpKeyBlock keyBlock = selectKey(false);
        keyBlock.exportPublicKeyInfo(dest);
    }

    /**
     * 获取公钥标志。
     * @return 表示公钥标志的整数。
     */
    public int getPublicKeyFlags(){
        if (isEmpty()){
            return 0;
        }
        PgpKeyBlock keyBlock = selectKey(false);
        // Returns 0 for an empty key, otherwise the flags of the public-first block.
        return keyBlock.publicKeyFlags();
    }

    /**
     * 获取密钥服务器的首选密钥编码。
     * @return 密钥服务器的首选密钥编码。
     */
    public String getKeyServer(){
        TextBuffer dest = new TextBuffer();
        writeKeyServer(dest);
        return dest.getText();
    }
    /**
     * 向钥匙服务器写入首选钥匙编码。
     * @param dest ：目标文本缓冲区。
     */
    public void writeKeyServer(TextBuffer dest) {
        if (isEmpty()){
            return;
        }
        PgpKeyBlock keyBlock = selectKey(false);
        // Public-first selection, like writePublicKeyInfo.
        keyBlock.exportKeyServer(dest);
    }
    /**
     * 确定是否既没有公钥也没有私钥。
     * @return 如果密钥为空，则为真；否则，为假。
     */
    public boolean isEmpty(){
        // Reads the fields directly; a later derivation in getPublicKey cannot change this, since
        // it needs a secret block anyway.
        return (secretKey==null && publicKey==null);
    }

    /**
     * 用指定的证书类型为密钥环签名用户ID。
     * @param sigType ：密钥的证书类型。
     * @param keyPolicy ：签名的策略。
     */
    public void addCertification(byte sigType, KeyPolicy keyPolicy){
        // Reload happens before the check, so it runs even when the call then throws 114.
        refreshKeys();
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        // No passphrase is obtained here; certify receives only the signature type and the policy.
        getSecretKey().certify(sigType, keyPolicy);
    }
    /**
     * 添加撤销签名。
     * @param hash ：散列算法。
     * @param sigType ：签名类型。
     * @param target ：签名。
     */
    public void addRevocation(HashAlgorithm hash, byte sigType, Certification target){
        // The reload runs even when hash is null and the method returns without signing.
        refreshKeys();
        if (hash==null){
            return;
        }
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        TextBuffer strBuffer = new TextBuffer();
        // Unlocks the secret block and leaves in strBuffer the passphrase actually used, which may
        // be the callback's answer.
        unlockSecretKey(strBuffer);
        getSecretKey().signRevocation(hash,sigType, strBuffer.getText(),target);
    }
    /**
     * 验证用户ID的签名。
     * @param sig ：签名。
     * @param userId ：用户ID。
     * @param hashalg ：散列算法。
     * @return 验证结果，已验证返回为真，未验证返回为假。
     */
    public boolean verifySignature(Certification sig, String userId, HashAlgorithm hashalg){
        refreshKeys();
        // Null arguments give false after the reload instead of an exception.
        if (sig==null || hashalg==null){
            return false;
        }
        // A secret block alone is enough, because getPublicKey derives the public block from it.
        if (!hasPublicKey() && !hasSecretKey()){
            throw new PgpException(114,"The public key is not available in the current key.");
        }
        return getPublicKey().verify(sig,userId, hashalg);
    }

    /**
     * 在密钥环中查找密钥。
     * @param uId ：用户ID。
     * @return 找到则返回密钥；否则返回为空。
     */
    PgpKey findByUserId(String uId){
        // Returns null instead of the 508 that findKeyById would throw on a missing ring.
        if (keyRing==null){
            return null;
        }
        return findKeyById(uId);
    }
    /**
     * 用私钥为证书签名。
     * @param cer ：认证。
     */
    void addCertificate(Certificate cer){
        refreshKeys();
        // A null certificate returns after the reload without unlocking or signing.
        if (cer==null){
            return;
        }
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        TextBuffer strBuffer = new TextBuffer();
        unlockSecretKey(strBuffer);
        getSecretKey().signCertificate(cer,strBuffer.getText());
    }

    /**
     * Applies a certificate to the public block, deriving it from the secret block when needed; no
     * passphrase is requested.
     */
    void addPublicCertificate(Certificate cer){
        refreshKeys();
        if (cer==null){
            return;
        }
        if (!hasPublicKey() && !hasSecretKey()){
            throw new PgpException(114,"The public key is not available in the current key.");
        }
        getPublicKey().applyCertificate(cer);
    }
    /**
     * 用签名者的私钥为用户标识签名。
     * @param userId ：用户id。
     * @param signer ：签名密钥。
     * @param sigType ：证书类型。
     */
    void signKey(String userId,PgpKey signer, byte sigType){
        // Only this key is reloaded here; the signer is used as it is, unlike in signUserId.
        refreshKeys();
        if (!signer.hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the issuer key.");
        }
        TextBuffer strBuffer = new TextBuffer();
        // The signer's stored passphrase or callback unlocks the signer's secret block; this key's
        // passphrase is not used.
        signer.unlockSecretKey(strBuffer);
        if (hasPublicKey()){
            // Each block this key holds receives the certification separately, using the same
            // unlocked signer block.
            getPublicKey().certifyKey(signer.getSecretKey(),strBuffer.getText(), sigType,userId);
        }
        if (hasSecretKey()){
            getSecretKey().certifyKey(signer.getSecretKey(),strBuffer.getText(), sigType,userId);
            if (!hasPublicKey()){
                // A secret-only key gets a public block extracted after certification, so the new
                // public block includes the new signature.
                setPublicKey(new PgpKeyBlock());
                getSecretKey().extractPublicKey(getPublicKey());
            }
        }
    }
    /**
     * 将用户id信息报告给监视器。
     */
    void notifyUserIds(){
        refreshKeys();
        if (monitor==null){
            // The monitor is the only consumer of these reports, so a missing monitor throws 508
            // after the reload.
            throw new PgpException(508,"No UserIdSetMonitor, should not happen!");
        }
        TextBuffer dateBuffer = new TextBuffer();
        TextBuffer expiresBuffer = new TextBuffer();
        TextBuffer fullIdBuffer = new TextBuffer();
        // Secret-first, so user IDs are listed from the secret block when one exists.
        PgpKeyBlock keyBlock = selectKey(true);
        Vector userIds = keyBlock.userIdInfos();
        for (int i = 0; i < userIds.size(); i++) {
            UserIdInfo userIdInfo = (UserIdInfo)userIds.get(i);
            long date = userIdInfo.getDate();
            // The three buffers are reused for every user ID and are cleared at the top of each
            // iteration.
            dateBuffer.clear();
            expiresBuffer.clear();
            fullIdBuffer.clear();
            PgpUtil.writeHex(userIdInfo.getKeyId(), fullIdBuffer);
            PgpUtil.formatDate(date, "dd-MMM-yyyy HH:mm:ss", dateBuffer);
            // The expiration is formatted together with the creation date.
            PgpUtil.formatExpiration(userIdInfo.getExpiration(), date, expiresBuffer);
            monitor.reportUserId(userIdInfo.getUserId(), userIdInfo.getKeyType(),
                    PgpUtil.formatAlgorithm(userIdInfo.getAlgorithm()), userIdInfo.getBitLength(),
                    userIdInfo.getKeyId(),
                    fullIdBuffer.getText(),
                    dateBuffer.getText(), expiresBuffer.getText(),
                    userIdInfo.getStatus());
        }
    }
    /**
     * 验证签名状态并报告给监视器。
     */
    void notifyKeyStatus(){
        refreshKeys();
        if (monitor==null){
            throw new PgpException(508,"No UserIdSetMonitor, should not happen!");
        }
        TextBuffer dateBuffer = new TextBuffer();
        TextBuffer idBuffer = new TextBuffer();
        TextBuffer fullIdBuffer = new TextBuffer();
        // Public-first, so signatures are read from the public block when one exists.
        PgpKeyBlock keyBlock = selectKey(false);
        Vector skeys = keyBlock.subkeyInfos();
        for (int i = 0; i < skeys.size(); i ++) {
            // idBuffer stays empty for a signer that cannot be resolved, so its report carries an
            // empty identity.
            idBuffer.clear();
            fullIdBuffer.clear();
            SubkeyInfo subKey = (SubkeyInfo)skeys.get(i);
            // The monitor is asked first; this key's own ring is searched only when the monitor
            // returns null and a ring exists.
            PgpKey pgpKey = monitor.lookupKey(subKey.getSignerKeyId());
            if (pgpKey == null && keyRing != null) {
                pgpKey = findKeyById(subKey.getSignerKeyId());
            }
            if (pgpKey == null) {
                fullIdBuffer.setText(subKey.getSignerKeyId());
                // An unresolved signer gets status 3, and its raw signer ID becomes the full ID
                // text.
                subKey.setStatus(3);
            }
            else {
                pgpKey.writeKeyIdentity(idBuffer);
                pgpKey.writeFingerprintHex(fullIdBuffer);
                // Statuses 2 and 4 are kept as they are; any other status is verified again and
                // then set to 2 on success or 1 on failure.
                if (subKey.getStatus() == 2 ||
                        subKey.getStatus() == 4) {
                    //do nothing;
                }else{
                    Certification sig = subKey.getSignature();
                    TrustLevel trustLevel = subKey.getTrustLevel();
                    // The signature is checked against the signer's public block, which is derived
                    // from its secret block when needed.
                    if (getPublicKey().verifySubkeySignature(pgpKey.getPublicKey(), sig, trustLevel)) {
                        subKey.setStatus(2);
                    }
                    else {
                        subKey.setStatus(1);
                    }
                }
            }
            dateBuffer.clear();
            PgpUtil.formatDate(subKey.getDate(), "dd-MMM-yyyy HH:mm:ss", dateBuffer);
            // Every subkey signature is reported under this key's identity, whichever path set its
            // status.
            monitor.reportSignature(getKeyIdentity(),
                    fullIdBuffer.getText(), idBuffer.getText(),
                    PgpUtil.formatAlgorithm(subKey.getAlgorithm()),
                    PgpUtil.formatHashAlgorithm(subKey.getHashAlgorithm()),
                    dateBuffer.getText(), subKey.getSignatureType(), subKey.getStatus());
        }

        // Second pass: the signatures attached to each user ID, plus one extra report for each
        // user ID that has a revoker.
        Vector userIdKeysVec = keyBlock.primaryKeyInfos();
        for (int i = 0; i < userIdKeysVec.size(); i++) {
            PrimaryKeyInfo pkeyInfo = (PrimaryKeyInfo)userIdKeysVec.get(i);
            String userId = pkeyInfo.getUserId();
            if (pkeyInfo.hasRevoker()) {
                fullIdBuffer.clear();
                // Each buffer is cleared first, because writeKeyIdText and writeKeyIdentity append
                // to it.
                writeKeyIdText(fullIdBuffer);
                idBuffer.clear();
                writeKeyIdentity(idBuffer);
                dateBuffer.clear();
                PgpUtil.formatDate(pkeyInfo.getRevocationDate(), "dd-MMM-yyyy HH:mm:ss", dateBuffer);
                // The revocation is reported with this key's own ID and identity and with the
                // fixed values 19 and 2 for the type and status.
                monitor.reportSignature(userId, fullIdBuffer.getText(), idBuffer.getText(),
                        PgpUtil.formatAlgorithm(pkeyInfo.getRevocationAlgorithm()), PgpUtil.formatHashAlgorithm(pkeyInfo.getRevocationHashAlgorithm()),
                        dateBuffer.getText(), 19, 2);
            }
            for (int j = 0; j < pkeyInfo.getSignatureCount(); j ++) {
                // Only signatures with status 0 are resolved and verified; any other status is
                // reported unchanged.
                if (pkeyInfo.getStatus(j) != 0) {
                    //do nothing
                }
                else {
                    PgpKey pgpKey = monitor.lookupKey(pkeyInfo.getSignerKeyId(j));
                    if (pgpKey == null && keyRing!=null) {
                        pgpKey = findKeyById(pkeyInfo.getSignerKeyId(j));
                    }
                    if (pgpKey == null) {
                        // Status 3 marks a signer that neither the monitor nor the ring could
                        // supply.
                        pkeyInfo.setStatus(j, 3);
                    }
                    else {
                        Certification sig = pkeyInfo.getSignature(j);
                        SubkeyTrust subkeyTrust = pkeyInfo.getTrust();
                        if (getPublicKey().verifyUserIdSignature(pgpKey.getPublicKey(), sig, subkeyTrust)) {
                            pkeyInfo.setStatus(j, 2);
                        }
                        else {
                            pkeyInfo.setStatus(j, 1);
                        }
                        idBuffer.clear();
                        pgpKey.writeKeyIdentity(idBuffer);
                        // Stores the signer's identity on the entry, so the report below and any
                        // later report include it.
                        pkeyInfo.setSignerUserId(j, idBuffer.getText());
                    }
                }
                // Each signature is reported, whether it was verified, left unresolved or skipped.
                dateBuffer.clear();
                PgpUtil.formatDate(pkeyInfo.getDate(j), "dd-MMM-yyyy HH:mm:ss", dateBuffer);
                monitor.reportSignature(userId, pkeyInfo.getSignerKeyId(j),
                        pkeyInfo.getSignerUserId(j), PgpUtil.formatAlgorithm(pkeyInfo.getAlgorithm(j)), PgpUtil.formatHashAlgorithm(pkeyInfo.getHashAlgorithm(j)),
                        dateBuffer.getText(), pkeyInfo.getSignatureType(j), pkeyInfo.getStatus(j));
            }
        }
    }
    /**
     * 设置过期时间。
     * @param expiretime ：过期时间。
     */
    void setExpiration(int expiretime){
        TextBuffer infoBuffer = new TextBuffer();
        refreshKeys();
        infoBuffer.setText("Changing expiration time to \"");
        infoBuffer.appendInt(expiretime);infoBuffer.append(" sec\"");
        // The monitor hears about the change before the secret-key check, so it is told even when
        // the call then throws 114.
        notifyMonitor(infoBuffer.getText());
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        TextBuffer strBuffer = new TextBuffer();
        unlockSecretKey(strBuffer);
        // The secret block is updated first; a public block is updated too, or, when there is
        // none, extracted from that updated secret block.
        getSecretKey().updateExpiration(getSecretKey(),strBuffer.getText(),expiretime);
        if (hasPublicKey()){
            // Both blocks are updated with the unlocked secret block as the signing key and the
            // same passphrase.
            getPublicKey().updateExpiration(getSecretKey(),strBuffer.getText(),expiretime);
        }
        else {
            setPublicKey(new PgpKeyBlock());
            getSecretKey().extractPublicKey(getPublicKey());
        }
        // Sent only when every earlier step completed without throwing.
        notifyMonitor("The expiration time is changed");
    }


    void addUserId(String userId,byte signtype) {
        refreshKeys();
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        // The secret-key check comes first, so a key without a secret block throws 114 even for an
        // invalid user ID; a rejected ID throws 121.
        if (!PgpUtil.isValidUserId(userId)){
            throw new PgpException(121,PgpUtil.errorMessage(121));
        }
        TextBuffer strBuffer = new TextBuffer();
        unlockSecretKey(strBuffer);
        // As in setExpiration, the secret block is changed first, and then the public block is
        // changed or rebuilt from the secret block.
        getSecretKey().appendUserId(getSecretKey(),strBuffer.getText(),signtype,userId);
        if (hasPublicKey()){
            getPublicKey().appendUserId(getSecretKey(),strBuffer.getText(),signtype,userId);
        }
        else {
            setPublicKey(new PgpKeyBlock());
            getSecretKey().extractPublicKey(getPublicKey());
        }
    }
    /**
     * 添加指定撤销人。
     * @param revoker ：撤销人密钥。
     * @param sensitive ：敏感标志。
     * @param signType ：签名类型。
     */
    void addDesignatedRevoker(PgpKey revoker, boolean sensitive, byte signType) {
        TextBuffer keyBuffer = new TextBuffer();
        refreshKeys();
        // The revoker is reloaded so that its fingerprint is read from current data; the hex
        // fingerprint identifies it from here on.
        revoker.refreshKeys();
        revoker.writeFingerprintHex(keyBuffer);
        if (!(hasSecretKey())) {
            throw new PgpException(114, "The secret key is not available in the current key.");
        }
        // Duplicates are looked for only in the secret block; a repeated revoker throws 114 before
        // any unlock.
        if (getSecretKey().isRevoker(keyBuffer.getText())) {
            throw new PgpException(114, "This key has already been designated as a revoker");
        }
        TextBuffer passBuffer = new TextBuffer();
        unlockSecretKey(passBuffer);
        // The same order as the other changes: the secret block signs the designation into itself
        // first, then into the public block or into a public block extracted from it.
        getSecretKey().designateRevoker(getSecretKey(), passBuffer.getText(), signType, keyBuffer.getText(), sensitive);
        if (hasPublicKey()) {
            getPublicKey().designateRevoker(getSecretKey(), passBuffer.getText(), signType, keyBuffer.getText(), sensitive);
        } else {
            setPublicKey(new PgpKeyBlock());
            getSecretKey().extractPublicKey(getPublicKey());
        }
    }
    /**
     * 将撤销证书合并到当前密钥。
     * @param revocationKey ：包含撤销证书的密钥。
     * @throw 如果指定的密钥不是撤销证书密钥，则抛出异常。
     */
    void mergeRevocation(PgpKey revocationKey){
        // The argument must carry a revocation on its public block; otherwise the call throws 508
        // before either block is touched.
        if (!revocationKey.isRevoked() || !revocationKey.hasPublicKey()){
            throw new PgpException(508,"Not revocation cert key, should not happen!");
        }
        if (hasPublicKey()){
            // Uses the fields directly, with no reload and no derivation, so only blocks already
            // held receive the merge.
            publicKey.mergeRevocation(revocationKey.getPublicKey());
        }
        if (hasSecretKey()){
            secretKey.mergeRevocation(revocationKey.getPublicKey());
        }
    }
    /**
     * 签署用户ID。
     * @param signer ：密钥签名者。
     * @param userId ：用户标识。
     * @param sigType ：签名类型。
     * @param expTime ：密钥过期时间。
     * @param keyPassphrase ：密钥密码。
     */
    void signUserId(PgpKey signer,String userId,byte sigType, int expTime, String keyPassphrase){
        refreshKeys();
        // Unlike signKey, both this key and the signer are reloaded before signing.
        signer.refreshKeys();
        if (!signer.hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        TextBuffer strBuffer = new TextBuffer();
        signer.unlockSecretKey(strBuffer);
        if (hasPublicKey()){
            // keyPassphrase is passed to certifyUserId as a separate argument from the signer's
            // unlock passphrase in strBuffer.
            getPublicKey().certifyUserId(signer.getSecretKey(),strBuffer.getText(),
                    userId,sigType,expTime,keyPassphrase);
        }
        if (hasSecretKey()){
            getSecretKey().certifyUserId(signer.getSecretKey(),strBuffer.getText(),
                    userId,sigType,expTime,keyPassphrase);
            if (!hasPublicKey()){
                setPublicKey(new PgpKeyBlock());
                getSecretKey().extractPublicKey(getPublicKey());
            }
        }
    }
 /**
     * 写下撤销证书。
     * @param userId ：用户标识。
     * @param revokerCert ：撤销证书字符串。
     */
    void writeRevocationCert(String userId,TextBuffer revokerCert){
        // The user ID may exist in either block; getPublicKey then supplies the public block,
        // deriving it from the secret block when needed.
        if (!containsUserId(userId)){
            throw new PgpException(508,"Cannot generate revocation cert, should not happen!");
        }
        getPublicKey().exportRevocationCert(userId,revokerCert);
    }
    /**
     * 更改钥匙密码。
     * @param newpass ：新密码。
     * @throw 如果密钥不可用，则引发异常。
     */
    void changePassphrase(String newpass) throws PgpException{
        refreshKeys();
        // Announced before the secret-key check, so the monitor is told even when the call then
        // throws 114.
        notifyMonitor("Changing passphrase");
        if (!hasSecretKey()){
            throw new PgpException(114,"The secret key is not available in the current key.");
        }
        TextBuffer passBuffer = new TextBuffer();
        unlockSecretKey(passBuffer);
        // The old passphrase comes from the unlock; the stored passphrase field is not set to
        // newpass here, so later unlocks still start from the old stored text unless setPassphrase
        // is called.
        getSecretKey().updatePassphrase(passBuffer.getText(),newpass);
        notifyMonitor("The passphrase is changed");
    }
    /**
     * 解锁私钥，并将所用的密码短语写入缓冲区。
     * @param des ：目标缓冲区。
     */
    void unlockSecretKey(TextBuffer des)throws PgpException {
        // Reloads the blocks itself, so callers that already reloaded pay for a second reload.
        refreshKeys();
        if (passphraseCallback!=null){
            // The callback is offered the stored passphrase as a starting value in a one-element
            // array, which it may overwrite.
            des.setText(getPassphrase());
            String[] passwd = new String[1];
            passwd[0]=des.getText();
            TextBuffer userIdbuffer = new TextBuffer();
            TextBuffer secretbuffer = new TextBuffer();
            // The callback receives this key's identity and key-ID text, so it can tell which key
            // is asking.
            writeKeyIdentity(userIdbuffer);
            writeKeyIdText(secretbuffer);
            passphraseCallback.requestPassphrase(userIdbuffer.getText(),secretbuffer.getText(),passwd);
            getSecretKey().unlock(passwd[0]);
            // The caller gets the text that actually unlocked the key; the stored passphrase field
            // keeps its old value.
            des.setText(passwd[0]);
        }
        else {
            // Without a callback, the stored passphrase is used directly and copied to the
            // caller's buffer.
            getSecretKey().unlock(getPassphrase());
            des.setText(getPassphrase());
        }
    }
    /**
     * 检测密码
     * @param passStr ：密码字符串。
     * @return 如果密码正确，则为真；否则为假。
     */
    boolean checkPassphrase(String passStr) throws PgpException{
        refreshKeys();
        // A key without a secret block reports false instead of throwing.
        if (getSecretKey()==null){
            return false;
        }
        // Any exception from unlock counts as a wrong passphrase; returning normally counts as a
        // correct one. Either way the stored passphrase is left as it was.
        try {
            getSecretKey().unlock(passStr);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
    /**
     * 获取公钥块；没有公钥块但有私钥块时从私钥块生成。
     * @return 公钥块。
     */
    PgpKeyBlock getPublicKey(){
        // Lazily derives and stores the public block, so after this call hasPublicKey, isRevoked
        // and describe see that block.
        if (publicKey==null && hasSecretKey()){
            publicKey = new PgpKeyBlock();
            getSecretKey().extractPublicKey(publicKey);
        }
        return publicKey;
    }
    /**
     * 设置公钥块。
     * @param kblock ：指定的公钥块。
     */
    void setPublicKey(PgpKeyBlock kblock){
        publicKey = kblock;
    }
    /**
     * 获取秘密密钥块。
     * @return 秘密密钥块。
     */
    PgpKeyBlock getSecretKey(){
        return secretKey;
    }
    /**
     * 设置秘密密钥块。
     * @param kblock ：秘密密钥块。
     */
    void setSecretKey(PgpKeyBlock kblock){
        secretKey = kblock;
    }
    /**
     * 设置监视器。
     * @param monitor ：用户密钥环监视器。
     */
    void setMonitor(KeyMonitor monitor){
        this.monitor = monitor;
    }
    /**
     * 设置密码短语回调。
     * @param psPhrase ：密码短语回调。
     */
    void setPassphraseCallback(PassphraseCallback psPhrase){
        this.passphraseCallback = psPhrase;
    }
    /**
     * 检测密钥是否包含密钥ID。
     * @param uid : 密钥id。
     * @return 如果指定密钥id存在，则为true，否则为假。
     */
    boolean containsKeyId(String uid){
        // Checks the secret block first and then the public block; a match in either is enough.
        if (secretKey!=null && secretKey.hasKeyId(uid)){
            return true;
        }
        if (publicKey!=null && publicKey.hasKeyId(uid)){
            return true;
        }
        return false;
    }
    /**
     * 检测密钥是否包含用户id。
     * @param uid : 用户id。
     * @return 如果指定用户id存在，则为真，否则为假。
     */
    boolean containsUserId(String uid){
        // Same order as containsKeyId; writeRevocationCert relies on this before exporting.
        if (secretKey!=null && secretKey.hasUserId(uid)){
            return true;
        }
        if (publicKey!=null && publicKey.hasUserId(uid)){
            return true;
        }
        return false;
    }
    /**
     * link keys.
     * @param keytype : key type.
     */
    void linkKeys(int keytype){
        // Does nothing unless both blocks exist: keytype 1 links the public block with the secret
        // block, 2 links the other way, and any other value does nothing.
        if (hasPublicKey() && hasSecretKey()){
            if (keytype==1){
                publicKey.linkWith(secretKey);
            }
            else if (keytype==2){
                secretKey.linkWith(publicKey);
            }
        }
    }
    /**
     * 选择密钥块。
     * @param secretFirst : 是否优先选择私钥块。
     * @return key block.
     */
    private PgpKeyBlock selectKey(boolean secretFirst) throws PgpException{
        // With secretFirst the order is secret, public, secret; without it the order is public,
        // then secret.
        if (secretFirst && secretKey!=null){
            return secretKey;
        }
        if (publicKey!=null){
            return publicKey;
        }
        if (secretKey!=null){
            return secretKey;
        }
        // Reached only when both blocks are null; most public readers avoid it through isEmpty.
        throw new PgpException(508,"No PGPKey, should not happen!");
    }
    /**
     *从指定的PGP键中复制键。
     * @param other ：另一个PGP密钥。
     */
    private void copyKeysFrom(PgpKey other){
        // Both references are copied as they are, including nulls, so the new key fully replaces
        // the old one.
        setSecretKey(other.secretKey);
        setPublicKey(other.publicKey);
    }
    /**
     * 刷新密钥块。
     */
    private void refreshKeys() {
        if (publicKey != null) {
            // Each block that exists is reloaded; a null block is skipped.
            this.publicKey.reload();
        }
        if (secretKey != null) {
            this.secretKey.reload();
        }
    }
    /**
     * 通知消息。
     * @param info : 指定消息。
     */
    private void notifyMonitor(String info){
        // Messages are dropped when no monitor is set.
        if (monitor!=null){
            monitor.info(info);
        }
    }
    /**
     * 创建密钥环。
     */
    void createKeyRing(){
        keyRing = new KeyRing();
        // The listener is taken from monitor at this moment; a later setMonitor does not change
        // the ring's listener.
        keyRing.setListener(monitor);
    }
    /**
     * 读取密钥文件。
     * @param filePath ：文件路径。
     * @param publicKeyring : 公钥。
     * @param secretKeyring : 私钥。
     */
    void readKeyRingFiles(String filePath,String publicKeyring,String secretKeyring){
        if (keyRing==null){
            throw new PgpException(508,"keyring is null, should not happen!");
        }
        // The files are checked before they are loaded, into the ring from createKeyRing.
        keyRing.checkKeyring(filePath,publicKeyring,	secretKeyring);
        keyRing.loadKeyring(filePath,publicKeyring,secretKeyring);
    }
    /**
     * 加载密钥数据包。
     * @param pubStr：密钥包字节串。
     * @param keySize : 密钥尺寸。
     */
    void loadPacketBytes(byte[] pubStr,int keySize){
        if (keyRing==null){
            throw new PgpException(508,"keyring is null, should not happen!");
        }
        // keySize bounds how much of pubStr the ring reads.
        keyRing.loadKeysFromData(pubStr,keySize);
    }

    PgpKey findKeyById(String searchId) {
        if (keyRing==null){
            throw new PgpException(508,"keyring is null, should not happen!");
        }
        // May return null; each loader turns null into exception 114, while findByUserId passes it
        // back to its caller.
        return keyRing.findKey(searchId);
    }

    /**
     * 描述指定类型的密钥。
     * @param desFile : 传给输出器的标志。
     * @param showPublic : 是否描述公钥。
     * @param showSecret ：是否描述私钥。
     * @return 密钥描述字符串。
     */
    public String describe(boolean desFile, boolean showPublic, boolean showSecret) {
        // The buffer is shared, so each call overwrites the previous description. An empty key
        // produces "[KeyId: ]" because writeKeyIdText writes nothing.
        outputBuffer.clear();
        outputBuffer.append("[KeyId: ");
        writeKeyIdText(outputBuffer);
        outputBuffer.append("]\r\n");
        // The secret section comes before the public section; a requested but missing block prints
        // a "No ... Key" line instead.
        if (showSecret) {
            if (secretKey != null) {
                outputBuffer.append(">Secret Key:\r\n");
                Vector signature = new Vector();
                // The block's packets are gathered into a vector and printed with desFile passed
                // through to KeyPrinter.
                PgpKeyBlock.listPackets(secretKey, false, signature);
                KeyPrinter.print(outputBuffer, signature, desFile);
            }
            else {
                outputBuffer.append(">No Secret Key\r\n");
            }
        }
        if (showPublic) {
            // Reads the field directly, so a public block that can be derived but has not yet been
            // stored by getPublicKey is printed as missing.
            if (publicKey != null && showPublic) {
                outputBuffer.append(">Public Key:\r\n");
                Vector signature = new Vector();
                PgpKeyBlock.listPackets(publicKey, false, signature);
                KeyPrinter.print(outputBuffer, signature, desFile);
            }
            else {
                outputBuffer.append(">No Public Key\r\n");
            }
        }
        return outputBuffer.getText();
    }
    @Override
    public String toString() {
        // Describes both blocks with desFile true, overwriting whatever text describe left in the
        // shared buffer.
        return describe(true, true, true);
    }

    /**
     * 创建一个新密钥。
     * @return 这个新密钥。
     */
    public static PgpKey createKey(String userId, String passphrase, int keyUsage, byte hashAlgo,
                                      byte cipherAlgo, byte keyAlgo, int keyBits,
                                      int subKeyBits, int secondsValid, boolean legacy)
            throws CryptoException {
        // The new key has no keyring, so findByUserId returns null and setUserIdFilter does
        // nothing unless a monitor is set.
        PgpKey newKey = new PgpKey();
        newKey.publicKey = new PgpKeyBlock();
        // The generated secret block comes from PgpKeyBlock.generate, using the caller's
        // algorithms, key sizes and validity in seconds.
        newKey.secretKey = PgpKeyBlock.generate(userId, passphrase, keyUsage, hashAlgo, cipherAlgo,
                keyAlgo, keyBits, subKeyBits, secondsValid,legacy);
        // The passphrase becomes the stored text that unlockSecretKey later uses to
        // unlock the secret key.
        newKey.passphrase.setText(passphrase);
        // The empty public block made above is filled from the new secret block, so the key starts
        // with both blocks present.
        newKey.secretKey.extractPublicKey(newKey.publicKey);
        return newKey;
    }
}
