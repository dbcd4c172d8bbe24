/*
 * Declares the callbacks a protocol component raises toward its listener: errors, server details,
 * status changes, SASL negotiation stages from the mechanism list through tokens, data chunks and
 * security level, plus progress, login credentials and delivery reports. Every method returns
 * void, so implementers only receive values.
 */
package DormeTo;

public interface ProtocolCallback
{
    void onError(int code, String description);

    void onServerInfo(String host, int port, String version);

    void onStatusChange(int mask, String description);

    void onChallenge(String caption, String challenge);

    void onMechanismList(String mechanism, boolean[] flags);

    void onAuthentication(String mechanism, String challenge, String info, String delegation, String token, boolean isAuthenticated);

    void onSaslToken(String challenge, int flags, String token);

    void onSecurityLevel(int securityLevel);

    void onDataChunk(int saslStep, long destinationDataLen, int minSecBufferLen, byte[] data);

    void onSaslStep(int saslStep);

    void onProgress(int total, String info);

    void onLogin(String user, String password);

    void onDeliveryReport(int resultId, String fileId, String extraFlags, String flags, String failureReason, String hostName, String hostAddress, String recipientName, String recipientAddress, String userName);
}
