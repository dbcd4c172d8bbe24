/*
 * Declares listener methods for a connection's lifecycle and session negotiation: connect, status
 * and disconnect notices, state and generic events, the server welcome, credential exchange,
 * offered mechanisms, message info, status codes, SASL challenges and received tokens. All return
 * void, so implementers can only observe or act on the values.
 */
package DormeTo;

public interface ProtocolEvents
{
    void onConnected(int statusCode, String description);

    void onConnectionStatus(String connectionEvent, int statusCode, String description);

    void onDisconnected(int statusCode, String description);

    void onStateChanged(int customState);

    void onEvent(int eventCode, String info);

    void onWelcome(String protocolVersion, String serverLanguage, String caption, String preLoginText);

    void onCredentials(String user, String password);

    void onCredentialsRequest(String user, String password);

    void onMechanismsOffered(String mechanisms, boolean[] offersToEncrypt);

    void onMessageInfo(String messageNumber, String biff, String options, String auth, String ownBondedHost, boolean promptUser);

    void onStatusCode(int statusCode);

    void onSaslChallenge(String challenge, int saslVersion, String writeCommand);

    void onTokenReceived(int receiverLen, long receiverNumber, int stepNumber, byte[] receivedToken);
}
