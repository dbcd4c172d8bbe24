/*
 * Runs a blocking LDAP client on top of SocketClient. The public operation methods set request
 * fields and call doAction, which claims the single action slot under lock, auto-binds if needed,
 * and has writeRequest BER-encode and send the message. When a timeout is set, writeRequest pumps
 * events until processData marks the PendingRequest done. processData parses each complete
 * response, updates resultCode, diagnosticMessage, matchedDn and the shared attribute list, and
 * notifies the LdapListener. It also continues paged searches by sending the next page itself.
 * STARTTLS runs inside openConnection before any other request.
 */
package DormeTo;

import java.util.StringTokenizer;
import java.util.Vector;

public class LdapConnection extends SocketClient {
	/**
	 * Control type written by buildPagingControl; parseResponseControls matches it against
	 * response controls to pick up the next-page cookie.
	 */
	private static final byte[] pagingOid = ByteUtil.toBytes("1.2.840.113556.1.4.319");
	/**
	 * Control type written by setSortSpec into sortControl.
	 */
	private static final byte[] sortOid = ByteUtil.toBytes("1.2.840.113556.1.4.473");
	// Special OID for STARTTLS indicating explicit SSL connection.
	private static final byte[] startTls = ByteUtil.toBytes("1.3.6.1.4.1.1466.20037");
	// 1 while a STARTTLS request is pending, 2 once the secure connection is established
	private int sslState = 0;
	/**
	 * Bytes carried between SASL bind steps: processData stores the server credentials here on
	 * result 14, prepareAuthToken replaces them with the client response, and writeRequest sends
	 * them; null sends no credentials.
	 */
	private byte[] saslToken = null;
	/**
	 * Created on the first DIGEST-MD5 step and reused on later steps of the same bind, so its
	 * state carries across challenges.
	 */
	private DigestMd5 digestAuth = null;
	
	// ======= Protocol state =========
	private int protocolVersion = 2;
	/**
	 * Action in progress, 0 when idle; performAction sets and clears it under lock and rejects a
	 * second call while it is non-zero.
	 */
	private int action = 0;
	private int abandonId = 0;
	/**
	 * Id for the next request; writeRequest uses it and then increments it, so a PendingRequest
	 * built just before writing carries the id of that request.
	 */
	private int messageId = 1;
	/**
	 * -1 means no cap; otherwise parseAttributes stops adding values once the list holds this
	 * many.
	 */
	private int maxAttributes = -1;

	/**
	 * Shared list: the caller fills it as input for add, modify, compare and the search attribute
	 * names, and each received search entry replaces it with that entry's values.
	 */
	private Vector attributes = new Vector();
	/**
	 * Names sent with the first page of a paged search, reused for later pages after attributes
	 * has been overwritten by returned entries.
	 */
	private Vector requestedAttributeNames = new Vector();
	private Vector referrals = new Vector();
	/**
	 * When true, each search reference URL is also reported as a search entry.
	 */
	private boolean followReferrals = false;

	private boolean requestingNextPage = false;
	
	// Target entry DN
	private String dn = "";
	/**
	 * Sent as the simple-bind credential or passed to the SASL token builders; the setter keeps it
	 * non-null.
	 */
	private String password = "";
	/**
	 * Written as the boolean of the modify-DN request; modifyRdn and rename force it to true.
	 */
	private boolean typesOnly = true;
	/**
	 * Outcome of the last response, cleared at the start of every action and set by processData.
	 */
	private int resultCode = 0;
	private String diagnosticMessage = "";
	private String matchedDn = "";
	/**
	 * Written as the search request's dereferencing enumeration.
	 */
	private int derefPolicy = 0;
	private String newRdn = "";
	private String newSuperior = "";
	private String filterExpr = "";
	/**
	 * Written inverted into the search request's boolean field, so the default true writes false.
	 */
	private boolean returnAllAttrs = true;
	private int scope = 2;
	private int sizeLimit = 0;
	private int timeLimit = 0;
	/**
	 * Collects received bytes across processData calls until a whole BER element is present;
	 * compacted at the end of each call.
	 */
	private BerBuffer responseParser = new BerBuffer(EMPTY_BYTES);

	private String sortSpec = "";
	/**
	 * An empty buffer (tag 0) means no sort control is sent.
	 */
	private BerBuffer sortControl = new BerBuffer();
	/**
	 * 0 disables paging; buildPagingControl then leaves pagingControl empty.
	 */
	private int pageSize = 0;
	/**
	 * Cookie for the next page: cleared at the start of each action, filled from the response
	 * control, and written by buildPagingControl.
	 */
	private byte[] pagingCookie = EMPTY_BYTES;
	private BerBuffer pagingControl = new BerBuffer();
	/**
	 * Name and value of an extended request; after an extended response they hold the server's
	 * response name and value.
	 */
	private byte[] extendedOid = EMPTY_BYTES;
	private byte[] extendedValue = EMPTY_BYTES;
	
	/**
	 * When true, processData stops at a message whose id differs from the pending request or that
	 * arrives after it is done.
	 */
	private boolean ignoreUnidentified = false;
	/**
	 * Parallel lists indexed together, OID bytes and value bytes; writeRequest empties them before
	 * each request.
	 */
	private Vector responseControls = new Vector();
	private Vector responseControlValues = new Vector();
	/**
	 * Parallel lists whose entries writeRequest appends to every request as non-critical controls.
	 */
	private Vector requestControls = new Vector();
	private Vector requestControlValues = new Vector();

	private boolean friendlyGuid = false;
	private boolean friendlySid = false;
	
	private LdapListener listener = null;
	
	/**
	 * Keeps a typed listener only when the object implements LdapListener; otherwise the
	 * LDAP-specific callbacks are dropped.
	 */
	public LdapConnection(Object listenerObject, Object context) {
		super(listenerObject, context);
		if (listenerObject instanceof LdapListener)
			listener = (LdapListener)listenerObject;
		
		try {
			// Default port 389,
			// port 636 used for ldap over SSL
			int defaultPort = 389;
			// useSsl here is whatever the base constructor left; implicit SSL uses 636, plain and
			// STARTTLS connections use 389.
			if (useSsl) {
				defaultPort = 636;
			}
			setRemotePort(defaultPort);
		} catch (ProtocolException ex) {
		}
		setTimeout(60);
		standardPort = 389;
	}

	@Override
	public void setListener(Object object) {
		// A non-LdapListener object leaves the previous typed listener in place but is still
		// passed to the base class.
		if (object instanceof LdapListener) {
			listener = (LdapListener)object;
		}
		super.setListener(object);
	}
	
	/**
	 * Linear, case-sensitive match on name. Continuation values have empty names, so only the
	 * first value of a multi-valued attribute can be found this way. An absent name gives an empty
	 * string.
	 */
	public String getAttribute(String name) {
		for (int i = 0; i < attributes.size(); i++) {
			if (((LdapAttribute)attributes.elementAt(i)).getName().equals(name)) {
				return decodeString(((LdapAttribute)attributes.elementAt(i)).getRawValue());
			}
		}
		
		return "";
	}
	
	/**
	 * The id is sent in the abandon request; no response is expected, though with a timeout
	 * writeRequest still waits on the PendingRequest.
	 */
	public void abandon(int id) throws ProtocolException {
		this.abandonId = id;
		
		doAction(ACT_ABANDON);
	}
	
	public void add() throws ProtocolException {
		doAction(ACT_ADD);
	}
	
	public void bind() throws ProtocolException {
		doAction(ACT_BIND);
	}
	
	public void compare() throws ProtocolException {
		doAction(ACT_COMPARE);
	}

	public void delete() throws ProtocolException {
		doAction(ACT_DELETE);
	}
	
	public void modify() throws ProtocolException {
		doAction(ACT_MODIFY);
	}
	
	public void modifyRdn(String newRdn) throws ProtocolException {
		// Cleared so a target left by an earlier call is not sent; typesOnly true makes the
		// request delete the old RDN.
		this.newRdn = newRdn;
		newSuperior = "";
		typesOnly = true;
		
		doAction(ACT_MODRDN);		
	}
	
	/**
	 * Moves the entry under newSuperior while keeping its current RDN, taken from dn by firstRdn;
	 * for dn "cn=A,ou=X,dc=y" newRdn becomes "cn=A". newSuperior is cleared in finally so it does
	 * not reach a later request.
	 */
	public void rename(String newSuperior) throws ProtocolException {
		this.newSuperior = newSuperior;
		newRdn = firstRdn(dn);
		typesOnly = true;
    	try {
		    doAction(ACT_MODRDN);
	    }
    	finally {
		    this.newSuperior = "";
    	}
    }

	public void search(String searchFilter) throws ProtocolException {
		// Null becomes an empty filter, "(cn=x)" is kept, and "cn=x" becomes "(cn=x)".
		if (searchFilter == null) {
			filterExpr = "";
		}
		else if ((searchFilter.startsWith("(")) && (searchFilter.endsWith(")"))) {
			filterExpr = searchFilter;
		} else {
			filterExpr = ("(" + searchFilter + ")");
		}

		doAction(ACT_SEARCH);
	}
	
	public void unbind() throws ProtocolException {
		doAction(ACT_UNBIND);
	}
	
	public void extended(String oid, byte[] data) throws ProtocolException {
		// data may be null or empty; writeRequest then sends no request value.
		extendedOid = ByteUtil.toOidBytes(oid);
	    extendedValue = data;

	    doAction(ACT_EXTENDED);	    	
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}
	public void setProtocolVersion(int version) {
		protocolVersion = version;
	}

	@Override
	protected String configure(ConfigSetting setting) throws ProtocolException {
		if (setting.matches("IgnoreUnidentifiedPackets")) {
			if (setting.isQuery()) {
				return "" + ignoreUnidentified;
			}
			ignoreUnidentified = setting.booleanValue();
		} else if (setting.matches("RequestControls")) {
			if (setting.isQuery()) {
				return formatControls(requestControls, requestControlValues);
			}
			parseControls(setting.stringValue(), requestControls, requestControlValues);
		} else if (setting.matches("ResponseControls")) {
			if (setting.isQuery()) {
				return formatControls(responseControls, responseControlValues);
			}
			parseControls(setting.stringValue(), responseControls, responseControlValues);
		} else if (setting.matches("MaxAttributes")) {
			if (setting.isQuery()) {
				return "" + maxAttributes;
			}
			maxAttributes = setting.intValue();
		} else if ((setting.matches("AuthMechanism")) || (setting.matches("AuthScheme"))) {
			if (setting.isQuery()) {
				return "" + getAuthMechanism();
			}
			setAuthMechanism(setting.intValue());
		} else if (setting.matches("FriendlyGUID")) {
			if (setting.isQuery()) {
				return "" + isFriendlyGuid();
			}
			setFriendlyGuid(setting.booleanValue());
		} else if (setting.matches("FriendlySID")) {
			if (setting.isQuery()) {
				return "" + isFriendlySid();
			}
			setFriendlySid(setting.booleanValue());
		} else {
			return super.configure(setting);
		}
		return "";
	}

	@Override
	public void setAcceptingData(boolean enabled) {
		super.setAcceptingData(enabled);
		// On resume, runs processData with no new bytes so messages buffered while data was paused
		// get handled.
		if (isAcceptingData()) {
			processData(EMPTY_BYTES, false);
		}
	}
	
	public boolean isIdle() {
		return action == 0;
	}

	@Override
	void openConnection() throws ProtocolException {
		super.openConnection();
		
		if (sslStartMode == 2) {
			extendedOid = startTls;
			extendedValue = EMPTY_BYTES;
			sslState = 1;
			// Data must be accepted or processData would leave the STARTTLS response unread.
			setAcceptingData(true);
			try {
				sendRequest(ACT_EXTENDED);
			} catch (ProtocolException ex) {
				if (ex.getCode() == 336) {
					throw new ProtocolException(336, "Explicit SSL Failed. Protocol Error.");
				}
				
				throw ex;
			}

			// Waits even when sendRequest returned at once because no timeout is set.
			while (sslState == 1) {
				if (!isConnected()) {
					throw new ProtocolException(336, "Explicit SSL Failed. Protocol Error.");
				}
				
				doEvents();
			}
		}
	}

	@Override
	void reset() {
		super.reset();
		connectionState = 0;
	}

	public void doAction(int requestedAction) throws ProtocolException {
		performAction(requestedAction);
	}
	
	/**
	 * Runs one operation from start to finish under the single action slot; results arrive through
	 * processData while events are pumped.
	 */
	private void performAction(int requestedAction) throws ProtocolException {
		// Action 0 interrupts the running action instead of starting one.
		if (requestedAction == 0) {
			interrupt();
			return;
		}
		
		// The busy check and the claim of action happen together under lock, so two threads cannot
		// both start.
		synchronized (lock) {
			if (action != 0) {
				throw new ProtocolException(334, "Busy performing current action.");
			}
			reset();
			if (timeout == 0L) {
				updateTimer();
			}
			
			// Operations other than bind and unbind bind first through a recursive call. It runs
			// before action is set, so its busy check passes and its finally resets action to 0.
			if ((!isConnected()) && (requestedAction != ACT_BIND) && (requestedAction != ACT_UNBIND)) {
				performAction(ACT_BIND);
			}
			action = requestedAction;
		}
		
		// Clears the previous result so getters reflect only this action; the empty cookie makes a
		// search start at the first page.
		matchedDn = "";
		diagnosticMessage = "";
		resultCode = 0;
		pagingCookie = EMPTY_BYTES;
		
		try
		{
			switch (requestedAction)
			{
			case ACT_BIND:
				{
					// Restored in finally so bind leaves data acceptance as the caller had it.
					boolean previous = isAcceptingData();
					try {
						if (!isConnected()) {
							openConnection();
						}
						setAcceptingData(true);
						
						// A null token makes prepareAuthToken start a fresh exchange, for example
						// a new DigestMd5.
						saslToken = null;
						// repeat while the server asks for further SASL steps (result code 14)
						do
						{
							prepareAuthToken();
							sendRequest(requestedAction);
						}
						while ((isConnected()) && (resultCode == 14));
					}
					finally
					{
						setAcceptingData(previous);
					}
					break;
				}
			case ACT_UNBIND:
				if (isConnected()) {
					sendRequest(requestedAction);
					// No response follows an unbind, so the socket is closed right after sending.
					closeConnection(false);
				}
				break;
			case ACT_SEARCH:
			case ACT_MODIFY:
			case ACT_MODRDN:
			case ACT_ADD:
			case ACT_DELETE:
			case ACT_COMPARE:
			case ACT_ABANDON:
			case ACT_EXTENDED:
				sendRequest(requestedAction);
				break;
			default:
				break;
			}
		}
		finally
		{
			synchronized (lock)
			{
				try
				{
					// Errors reported during the action, by processData or while sending, are
					// raised here after cleanup; for code 201 the connection is aborted first.
					if (lastError != null) {
						if (lastError.getCode() == 201) {
							try {
								abort(false, true);
							}
							catch (ProtocolException ignored)
							{
							}
						}
						checkError();
					}
				}
				finally
				{
					// Reset in finally so a failed action never leaves the connection busy.
					action = 0;
					if (timeout != 0L) {
						updateTimer();
					}
				}
			}
		}
	}
	
	/**
	 * Builds the next SASL client token from the server's last credentials (empty on the first
	 * step), passed base64-encoded; the builder's base64 result is decoded back into saslToken.
	 * Mechanism 1 creates a DigestMd5 on the first step with dn, password and authz id "u:"+dn,
	 * then feeds later challenges to the same instance. Mechanisms 2, 3 and 6 use an SPN
	 * defaulting to "LDAP/" plus the remote host; 2 asks for NTLM, the others for Kerberos. Any
	 * other mechanism leaves saslToken null.
	 */
	private void prepareAuthToken() throws ProtocolException {
		String challenge = ByteUtil.encodeBase64(saslToken == null ? EMPTY_BYTES : saslToken);

		String authzId = "u:" + getDn();
	    String token = null;
	    
	    switch (getAuthMechanism())
	    {
	    	case 1:
		        if (saslToken == null) {
		        	digestAuth = new DigestMd5();
		        	digestAuth.setMode(1);
		        	digestAuth.setChallenge(challenge);
		        	token = digestAuth.createResponse(getDn(), getPassword(), authzId);
		        } else {
		        	digestAuth.setChallenge(challenge);
		        	token = digestAuth.createResponse();
		        }
		        break;
		        
	    	case 2:
	    	case 3:
	    	case 6:
	    		String spn;
	    		if ((spn = getSpn()) == null || spn.length() == 0) {
	    			spn = "LDAP/" + getRemoteHost();
	    		}

	    		token = createAuthToken((getAuthMechanism() == 2) ? "NTLM" : "Kerberos", getDn(), getPassword(), spn, challenge);
	    		break;

	    	default:
	    		break;
	    }
	    
	    if(token != null) {
	    	saslToken = ByteUtil.decodeBase64(ByteUtil.toBytes(token));
	    } else {
	    	saslToken = null;
	    }
	}	

	/**
	 * Builds a PendingRequest only when a timeout is set, tagged with the id writeRequest is about
	 * to use; with timeout 0 the request is sent without waiting.
	 */
	private void sendRequest(int operation) throws ProtocolException {
			pending = (timeout != 0L ? new PendingRequest(messageId) : null);
		    writeRequest(operation, pending);
	}

	/**
	 * Encodes one LDAP message: the message id, the operation element for the requested action,
	 * and optional controls in a tag-160 element, all wrapped in a sequence. It then sends the
	 * message and, given a request, blocks until it is done.
	 */
	private void writeRequest(int operation, PendingRequest request) throws ProtocolException {
		// Cleared so only controls from this request's responses are reported.
		responseControls.setSize(0);
		responseControlValues.setSize(0);
		
		BerBuffer message = new BerBuffer(); // outer operation buffer
		BerBuffer op = new BerBuffer();

		message.writeInt(messageId++);

		switch (operation) {
		case ACT_BIND:
			op.writeInt(protocolVersion);
			op.writeOctets(encodeString(dn));

			if (getAuthMechanism() == 0)
			{
				// Simple bind: the password goes under context tag 128.
				op.writeOctets(encodeString(password), 128);
			}
			else {
				BerBuffer saslCredentials = new BerBuffer();
				String mechanism = null;

				switch (getAuthMechanism())
				{
				case 1:
					mechanism = "DIGEST-MD5";
					break;
				case 2:
				case 3:
				case 6:
					mechanism = "GSS-SPNEGO";
					break;
				default:
					break;
				}

				saslCredentials.writeOctets(encodeString(mechanism));
				if (saslToken != null) {
					saslCredentials.writeOctets(saslToken);
				}
				// SASL credentials, the mechanism name followed by the optional token, go in as
				// constructed element 163.
				op.appendRaw(saslCredentials.toByteArray(), 163);
			}

			op.wrap(96);
			break;
		case ACT_UNBIND:
			op.writeNull(66);
			break;
		case ACT_SEARCH:
			op.writeOctets(encodeString(dn));
			op.writeEnumerated(scope);
			op.writeEnumerated(derefPolicy);
			op.writeInt(sizeLimit);
			op.writeInt(timeLimit);
			op.writeBoolean(!returnAllAttrs);
			// The parenthesized filter text is encoded by LdapFilter.
			op.appendRaw(new LdapFilter(encodeString(filterExpr), 0).encode());
			BerBuffer attributeList = new BerBuffer();

			// For pages after the first, attributes holds the last returned entry's values, so the
			// saved names are sent instead.
			if (requestingNextPage) {
				for (int j = 0; j < requestedAttributeNames.size(); j++) {
					attributeList.writeOctets(encodeString((String) requestedAttributeNames.get(j)));
				}
			}
			else {
				for (int j = 0; j < getAttributeCount(); j++)
					attributeList.writeOctets(encodeString(getAttributeAt(j).getName()));
				// Names are saved only when paging is on, because only then can later pages
				// follow.
				if (pageSize > 0) {
					requestedAttributeNames.clear();
					for (int j = 0; j < getAttributeCount(); j++) {
						requestedAttributeNames.add(getAttributeAt(j).getName());
					}
				}
			}

			attributeList.wrapSequence();
			op.writeElement(attributeList);
			op.wrap(99);
			break;
		case ACT_MODIFY:
			op.writeOctets(encodeString(dn));
			op.writeElement(buildAttributes(true));
			op.wrap(102);
			break;
		// ModifyDN reuses typesOnly as deleteoldrdn, and a non-empty newSuperior is sent under
		// context tag [0].
		case ACT_MODRDN:
			op.writeOctets(encodeString(dn));
			op.writeOctets(encodeString(newRdn));
			op.writeBoolean(typesOnly);
			if (newSuperior.length() != 0) {
				op.writeOctets(encodeString(newSuperior), 128);
			}
			op.wrap(108);
			break;
		case ACT_ADD:
			op.writeOctets(encodeString(dn));
			op.writeElement(buildAttributes(false));
			op.wrap(104);
			break;
		case ACT_DELETE:
			// Delete carries only the DN, tagged directly with no inner sequence.
			op.writeOctets(encodeString(dn), 74);
			break;
		case ACT_COMPARE:
			// Compare uses only the first attribute's name and value; with an empty list
			// getAttributeAt(0) throws 202.
			BerBuffer assertion = new BerBuffer();
			assertion.writeOctets(encodeString(getAttributeAt(0).getName()));
			assertion.writeOctets(getAttributeAt(0).getValue());
			assertion.wrapSequence();
			op.writeOctets(encodeString(dn));
			op.writeElement(assertion);
			op.wrap(110);
			break;
		case ACT_ABANDON:
			op.writeInt(abandonId, 80);
			break;
		case ACT_EXTENDED:
			op.wrap(119);
			op.writeOctets(extendedOid, 128);
			if ((extendedValue != null) && (extendedValue.length > 0)) {
				op.writeOctets(extendedValue, 129);
			}
			break;
		default:
			break;
		}

		message.writeElement(op);

		BerBuffer controls = null;
		// Paging and sort controls go only on searches, and only when at least one of them has
		// been built.
		if ((operation == ACT_SEARCH) && ((pagingControl.getTag() != 0) || (sortControl.getTag() != 0))) {
			controls = new BerBuffer();
			controls.writeElement(pagingControl);
			controls.writeElement(sortControl);
		}
		
		if (requestControls.size() > 0) {
			if (controls == null) {
				controls = new BerBuffer();
			}

			// Each request control is sent as non-critical; an empty value is left out.
			for (int j = 0; j < requestControls.size(); j++) {
				BerBuffer control = new BerBuffer();
				control.writeOctets((byte[]) requestControls.elementAt(j));
				control.writeBoolean(false);
				byte[] controlValue = (byte[]) requestControlValues.elementAt(j);
				if (controlValue.length > 0) {
					control.writeOctets(controlValue);
				}
				control.wrapSequence();
				controls.writeElement(control);
			}

		}

		if (controls != null) {
			controls.wrap(160);
			message.writeElement(controls);
		}

		message.wrapSequence();

		send(message.toByteArray());

		// Unbind gets no response, so there is nothing to wait for. A null request, as in the
		// next-page call from processData, returns right after sending.
		if ((operation != ACT_UNBIND) && (request != null))
			while (!request.done) {
				if (!isConnected()) {
					throw new ProtocolException(336, "Protocol error.");
				}
				doEvents();
			}
	}

	/**
	 * Groups the flat attribute list into attributes. A named entry starts a new attribute and
	 * following nameless entries add values to it; the loop runs one step past the end to flush
	 * the last group. For [cn:"a", "":"b", sn:"c"] it yields cn{a,b} and sn{c}. With withOperation
	 * each group is wrapped with its named entry's operation as an enumerated value.
	 */
	private BerBuffer buildAttributes(boolean withOperation) throws ProtocolException {
		BerBuffer list = new BerBuffer();

		BerBuffer attribute = null;
		BerBuffer values = null;
		int operation = -1;

		for (int j = 0; j <= getAttributeCount(); j++) {
			// an entry with a name starts a new attribute; the previous one is flushed first
			if ((j == getAttributeCount()) || (getAttributeAt(j).getName().length() > 0)) {
				if (values != null) {
					values.wrapSet();
					attribute.writeElement(values);
					attribute.wrapSequence();

					if (operation != -1) {
						BerBuffer change = new BerBuffer();
						change.writeInt(operation, 10);
						change.writeElement(attribute);
						change.wrapSequence();
						list.writeElement(change);
					}
					else {
						list.writeElement(attribute);
					}
				}

				attribute = new BerBuffer();
				values = new BerBuffer();
				if (j < getAttributeCount()) {
					attribute.writeOctets(encodeString(getAttributeAt(j).getName()));
					operation = withOperation ? getAttributeAt(j).getOperation() : -1;
				}

			}

			if (j < getAttributeCount()) {
				byte[] value = getAttributeAt(j).getValue();

				// While modifying with operation 1, empty values are left out so the value set can
				// be sent empty.
				if ((action != ACT_MODIFY) || (operation != 1) || ((value != null) && (value.length > 0))) {
					values.writeOctets(value);
				}

			}

		}

		list.wrapSequence();
		return list;
	}

	/**
	 * Copies characters up to the first unquoted comma after the first '='; quoted text keeps its
	 * commas. "cn=\"Doe, J\",dc=x" gives "cn=\"Doe, J\"", and a DN with no comma is returned
	 * whole.
	 */
	private String firstRdn(String distinguishedName) throws ProtocolException {
		String rdn = "";

		boolean isKey = true;
		boolean inQuotes = false;
		for (int j = 0; j < distinguishedName.length(); j++) {
			
			char c = distinguishedName.charAt(j);		
			if (isKey)	{
				if (c == '=')	{
					isKey = false;
				}
				
				rdn = rdn + c;
			} else if (inQuotes) {
				if (c == '"') {
					inQuotes = false;
				}
				
				rdn = rdn + c;
			} else if (c == '"') {
				inQuotes = true;
				
				rdn = rdn + c;
			} else if (c == ',')
				return rdn;
			else {
				rdn = rdn + c;
			}
		}

		return rdn;
	}

	/**
	 * Flattens a search entry into attributes in the layout buildAttributes reads: each
	 * attribute's first value carries the name and later values have empty names. An attribute
	 * with no values still gets an empty first value. The loop ends at the first missing entry,
	 * and values past maxAttributes are dropped.
	 */
	private void parseAttributes(BerBuffer list) throws ProtocolException {
		attributes = new Vector();
		
		for (int j = 0; ; j++) {
			BerBuffer entry = list.getElement(j, BerBuffer.NONE);
			if (entry == null) {
				return;
			}
			
			BerBuffer valueSet = entry.getElement(1);

			byte[] firstValue = EMPTY_BYTES;

			try {
				firstValue = valueSet.getBytes(0);
			} catch (ProtocolException ex) {
			}
			if ((maxAttributes == -1) || (attributes.size() < maxAttributes)) {
				attributes.add(new LdapAttribute(this, decodeString(entry.getBytes(0)), firstValue, 0));
			}
			
			int i = 1;
			byte[] v;
			while ((v = valueSet.getBytes(i++, BerBuffer.NONE)) != null) {
				if ((maxAttributes == -1) || (attributes.size() < maxAttributes)) {
					attributes.add(new LdapAttribute(this, "", v, 0));
				}
			}
		}
	}

	public LdapAttribute getAttributeAt(int index) throws ProtocolException {
		checkAttributeIndex(index);
		return (LdapAttribute) attributes.elementAt(index);
	}

	void checkAttributeIndex(int index) throws ProtocolException {
		if ((index < 0) || (index >= attributes.size()))
			throw new ProtocolException(202, "Invalid LDAPAttributeIndex.");
	}

	/**
	 * Returns the live list, so changes by the caller feed the next add, modify or search.
	 */
	public Vector getAttributes() {
		return attributes;
	}
	
	public int getAttributeCount() {
		return attributes.size();
	}
	
	public Vector getReferrals() {
		return referrals;
	}


	public String getDn() {
		return dn;
	}
	public void setDn(String value) {
		dn = (value != null ? value : "");
	}
	
	public boolean isTypesOnly() {
		return typesOnly;
	}
	public void setTypesOnly(boolean value) {
		typesOnly = value;
	}

	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int value) {
		messageId = value;
	}
	
	public String getPassword() {
		return password;
	}
	public void setPassword(String value) {
		password = (value != null ? value : "");
	}
	
	@Override
	public void setAuthMechanism(int mechanism) {
	    // unsupported values fall back to 0
	    if ((mechanism != 6) && ((mechanism < 0) || (mechanism >= 4))) {
	    	mechanism = 0;
	    }

	    super.setAuthMechanism(mechanism);
	}
	
	public int getResultCode() {
		return resultCode;
	}
	public String getDiagnosticMessage() {
		return diagnosticMessage;
	}
	public String getMatchedDn() {
		return matchedDn;
	}
	
	public int getDerefPolicy() {
		return derefPolicy;
	}
	public void setDerefPolicy(int value) {
		derefPolicy = value;
	}
	
	public boolean isReturnAllAttrs() {
			return returnAllAttrs;
	}
	public void setReturnAllAttrs(boolean value) {
		returnAllAttrs = value;
	}
	
	public int getScope() {
		return scope;
	}
	public void setScope(int value) {
		scope = value;
	}

	public int getSizeLimit() {
			return sizeLimit;
	}
	public void setSizeLimit(int value) {
		sizeLimit = value;
	}
	

	public int getTimeLimit() {
		return timeLimit;
	}
	public void setTimeLimit(int value) {
			timeLimit = value;
	}
	
	public String getHost() {
		return getRemoteHost();
	}
	public void setHost(String host) throws ProtocolException {
		setRemoteHost(host);
	}
	
	public int getPort() {
		return getRemotePort();
	}
	public void setPort(int port) throws ProtocolException  {
			setRemotePort(port);
	}

	/**
	 * Splits on whitespace into OID/value pairs and replaces both lists. Each value token is
	 * decoded by the Codec; an OID with no following token gets empty bytes.
	 */
	public void parseControls(String spec, Vector oids, Vector values) throws ProtocolException {
		StringTokenizer tokenizer = new StringTokenizer(spec);

		Codec codec = new Codec(null, lock);
		codec.setFormat(8);

		oids.setSize(0);
		values.setSize(0);
		while (tokenizer.hasMoreTokens()) {
			String oid = tokenizer.nextToken();
			byte[] value = EMPTY_BYTES;
			
			if (tokenizer.hasMoreTokens())
			{
				codec.setEncodedData(ByteUtil.toBytes(tokenizer.nextToken()));
				codec.convert(1);
				value = codec.getDecodedData();
			}

			oids.addElement(ByteUtil.toBytes(oid));
			values.addElement(value);
		}
	}

	/**
	 * Reverse of parseControls: pairs are joined by spaces, and an empty value is written as "-"
	 * so each OID keeps a value token.
	 */
	public String formatControls(Vector oids, Vector values) throws ProtocolException {
		StringBuffer buffer = new StringBuffer();

		Codec codec = new Codec(null, lock);
		codec.setFormat(8);
		for (int i = 0; i < oids.size(); i++) {
			codec.setDecodedData((byte[]) values.elementAt(i));
			codec.convert(2);

			if (i > 0) {
				buffer.append(' ');
			}
			buffer.append(ByteUtil.toText((byte[]) oids.elementAt(i)));
			buffer.append(' ');

			byte[] encoded = codec.getEncodedData();
			buffer.append(encoded.length > 0 ? ByteUtil.toText(encoded) : "-");
		}

		return buffer.toString();
	}
	
	public String getSortSpec() {
		return sortSpec;
	}

	/**
	 * Keys are whitespace-separated; a leading '-' means reverse order and "/rule" names a
	 * matching rule. "-sn/caseIgnore cn" gives sn reversed under caseIgnore, then cn forward. The
	 * reverse flag is always written under tag 129, even when false. An empty spec leaves
	 * sortControl empty, so none is sent.
	 */
	public void setSortSpec(String spec) throws ProtocolException {
		sortControl = new BerBuffer();
		sortSpec = ByteUtil.trim(spec);

		if (sortSpec.length() == 0) {
			return;
		}

		StringTokenizer tokenizer = new StringTokenizer(ByteUtil.trim(sortSpec));

		BerBuffer sortKeys = new BerBuffer();
		while (tokenizer.hasMoreTokens()) {
			String matchingRule = null;
			String attributeName = tokenizer.nextToken();

			boolean reverse = attributeName.startsWith("-");
			if (reverse) {
				attributeName = attributeName.substring(1);
			}

			int i = attributeName.indexOf("/");
			if (i != -1) {
				matchingRule = attributeName.substring(i + 1);
				attributeName = attributeName.substring(0, i);
			}

			BerBuffer sortKey = new BerBuffer();
			sortKey.writeOctets(encoding.encode(attributeName));
			if (matchingRule != null) {
				sortKey.writeOctets(encoding.encode(matchingRule), 128);
			}
			sortKey.writeBoolean(reverse, 129);

			sortKey.wrapSequence();
			sortKeys.writeElement(sortKey);
		}

		sortKeys.wrapSequence();

		sortControl.writeOctets(sortOid);
		sortControl.writeBoolean(false);
		sortControl.writeOctets(sortKeys.toByteArray());
		sortControl.wrapSequence();
	}
	

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int size)
		throws ProtocolException
	{
		// The cookie is cleared so the next search starts at the first page.
		pageSize = size;
		pagingCookie = EMPTY_BYTES;
		buildPagingControl();
	}

	/**
	 * Control value is sequence(pageSize, cookie), with an empty cookie asking for the first page;
	 * pageSize 0 leaves the buffer empty (tag 0) so it is not sent.
	 */
	void buildPagingControl()
		throws ProtocolException
	{
		pagingControl = new BerBuffer();
		if (pageSize == 0)
			return;
		BerBuffer controlValue = new BerBuffer();

		controlValue.writeInt(pageSize);

		controlValue.writeOctets(pagingCookie);
        
		controlValue.wrapSequence();

		pagingControl.writeOctets(pagingOid);
		pagingControl.writeBoolean(false);
		pagingControl.writeOctets(controlValue.toByteArray());
		pagingControl.wrapSequence();
	}

	/**
	 * Fallback text used when the server's diagnostic message is empty; codes not listed give "".
	 */
	static String describeResultCode(int code) {
		switch (code) {
		case 0:
			return "[ok]";
		case 1:
			return "[operations error]";
		case 2:
			return "[protocol error]";
		case 3:
			return "[time limit exceeded]";
		case 4:
			return "[size limit exceeded]";
		case 5:
			return "[false]";
		case 6:
			return "[true]";
		case 7:
			return "[auth method not supported]";
		case 8:
			return "[strong auth required]";
		case 16:
			return "[no such attribute]";
		case 17:
			return "[undefined attribute type]";
		case 18:
			return "[inappropriate matching]";
		case 19:
			return "[constraint violation]";
		case 20:
			return "[attribute or value exists]";
		case 21:
			return "[invalid attribute syntax]";
		case 32:
			return "[no such object]";
		case 33:
			return "[alias problem]";
		case 34:
			return "[invalid dn syntax]";
		case 35:
			return "[is leaf]";
		case 36:
			return "[alias dereferencing problem]";
		case 48:
			return "[inappropriate authentication]";
		case 49:
			return "[invalid credentials]";
		case 50:
			return "[insufficient access rights]";
		case 51:
			return "[busy]";
		case 52:
			return "[unavailable]";
		case 53:
			return "[unwilling to perform]";
		case 54:
			return "[loop detect]";
		case 64:
			return "[naming violation]";
		case 65:
			return "[object class violation]";
		case 66:
			return "[not allowed on non leaf]";
		case 67:
			return "[not allowed on rdn]";
		case 68:
			return "[entry already exists]";
		case 69:
			return "[object class mods prohibited]";
		case 80:
			return "[other]";
		}
		return "";
	}

	
	
	/**
	 * Walks the controls until getElement throws past the last one. Each control is an OID, an
	 * optional boolean and an optional value. For the paging control the value is decoded and
	 * element 1 becomes the cookie. That control is reported to the caller only when paging was
	 * not requested. A control that fails to parse is skipped.
	 */
	void parseResponseControls(BerBuffer controls) {
		BerBuffer valueElement = null;
		int i = 0;
		do {
			byte[] oid = null;
			byte[] value;
			try {
				BerBuffer control = controls.getElement(i);

				oid = control.getBytes(0);
				int j = 1;
				try {
					valueElement = control.getElement(j, BerBuffer.NONE);
				} catch (ProtocolException ex) {
				}
				// skip the optional criticality flag
				if ((valueElement != null) && (valueElement.getTag() == 1)) {
					try {
						j++;
						valueElement = control.getElement(j, BerBuffer.NONE);
					} catch (ProtocolException ex) {
					}
				}
				value = valueElement != null ? control.getBytes(j) : EMPTY_BYTES;
			} catch (ProtocolException ex) {
				return;
			}
			try {
				if (ByteArrays.equal(oid, pagingOid)) {
					valueElement.decodeContent();
					pagingCookie = valueElement.getBytes(1);
					if (pagingControl.getTag() == 0) {
						responseControls.addElement(oid);
						responseControlValues.addElement(value);
					}
				} else {
					responseControls.addElement(oid);
					responseControlValues.addElement(value);
				}
			}
			catch (ProtocolException ex) {
			}
			i++;
		}
		while (true);
	}

	/**
	 * Reads URLs until getBytes throws past the last one, which ends the loop through the catch.
	 * Only a search reference (type 115) notifies the listener.
	 */
	private void parseReferrals(int responseType, BerBuffer urls, int msgId) {
		try {
			referrals.clear();
			int j = 0;
			do {
				String url = decodeString(urls.getBytes(j));

				referrals.add(new Referral(url));

				if (responseType == 115)
				{
					notifyReference(msgId, url);
					if (followReferrals) {
						notifySearchEntry(msgId, url);
					}
				}
				j++;
			}

			while (true);
		}
		catch (ProtocolException ex) {
		}
	}

	/**
	 * Version 3 or higher uses UTF-8, lower versions Latin-1; encodeString follows the same rule.
	 */
	private String decodeString(byte[] data) {
		if (protocolVersion >= 3) {
			return ByteUtil.decodeUtf8(data);
		}
		return ByteUtil.decodeLatin1(data);
	}

	private byte[] encodeString(String value) {
		if (protocolVersion >= 3) {
			return ByteUtil.encodeUtf8(value);
		}
		return ByteUtil.encodeLatin1(value);
	}

	public boolean isFriendlyGuid() {
		return friendlyGuid;
	}
	public void setFriendlyGuid(boolean friendlyGuid) {
		this.friendlyGuid = friendlyGuid;
	}

	public boolean isFriendlySid() {
		return friendlySid;
	}
	public void setFriendlySid(boolean friendlySid) {
		this.friendlySid = friendlySid;
	}

	@Override
	public void processData(byte[] data, boolean eof) {
		responseParser.appendRaw(data);
		
		try {
			while (responseParser.hasElement()) {
				// Stopping here leaves unread messages buffered; setAcceptingData(true) resumes
				// them.
				if (!isAcceptingData()) {
					return;
				}
				
				BerBuffer message = responseParser.nextElement();
				int msgId = message.getInt(0);
				
				if ((ignoreUnidentified) && 
						(pending != null) && ((pending.messageId != msgId) || (pending.done))) {
					return;
				}
				
				BerBuffer op = message.getElement(1);
				int responseType = op.getTag();

				switch (responseType)	{
				// Search entry: its DN goes to matchedDn and its attributes replace the list
				// before the listener is told.
				case 100:
					matchedDn = decodeString(op.getBytes(0));
					parseAttributes(op.getElement(1));
		            notifySearchEntry(msgId, matchedDn);
					break;
				case 115: 
		            parseReferrals(responseType, op, msgId);
					break;
				case 97: 
				case 101: 
				case 103: 
				case 105: 
				case 107: 
				case 109: 
				case 111: 
					resultCode = op.getInt(0);
					matchedDn = decodeString(op.getBytes(1));
		            diagnosticMessage = decodeString(op.getBytes(2));

		            if (diagnosticMessage.length() == 0) {
		              diagnosticMessage = describeResultCode(resultCode);
		            }

		            // SASL bind in progress: keep the server credentials for the next step
		            if (resultCode == 14)
		            {
		              saslToken = op.getBytes(3);
				      if (pending != null) {
				    	  pending.done = true;
				      }
				      break;
		            }
		            
		            // referrals, if present
		            try {
						// Element 3, when present, holds referral URLs; its absence is ignored.
						parseReferrals(101, op.getElement(3), msgId);
					} catch (Exception ex) {}
		            
		            // Search-done (101) is finished in the second switch, after its controls and
		            // cookie have been read.
		            if (responseType != 101) {
		            	notifyResult(msgId, matchedDn, resultCode, diagnosticMessage);
		            	referrals = new Vector();
				      if (pending != null) {
				    	  pending.done = true;
				      }
		            }
					break;
				case 120: 
					resultCode = op.getInt(0);
					matchedDn = decodeString(op.getBytes(1));
					diagnosticMessage = decodeString(op.getBytes(2));

					if (diagnosticMessage.length() == 0) {
						diagnosticMessage = describeResultCode(resultCode);
					}
					try {
						extendedOid = op.getBytes(3);
					} catch (ProtocolException ex) {
						extendedOid = EMPTY_BYTES;
					}
					try {
						extendedValue = op.getBytes(4);
					} catch (ProtocolException ex) {
						extendedValue = EMPTY_BYTES;
					}
					// responseName is [10] and responseValue [11]: with no name, element 3 is the value
					if (extendedOid.length > 0 && op.getElement(3).getTag() == 139) {
						extendedValue = extendedOid;
						extendedOid = EMPTY_BYTES;
					}
					// sslState 1 means this is the reply to the STARTTLS request sent by
					// openConnection.
					if (sslState == 1) {
						// special handling for explicit SSL
						if ((extendedOid.length != 0) && (!ByteArrays.equal(extendedOid, startTls))) {
							reportError(new ProtocolException(336, "Protocol error."));
						}
						else if (resultCode != 0) {
							String text = "Cannot establish secure connection. Server error code ["
									+ resultCode + "]";
							reportError(new ProtocolException(336, text));
						} else {
							startSsl();
							sslState = 2;
						}

						// Cleared so the STARTTLS exchange does not show up as an extended result.
						extendedOid = extendedValue = EMPTY_BYTES;
					} else {
						notifyExtended(msgId, matchedDn, resultCode,
								diagnosticMessage, encoding.decode(extendedOid),
								extendedValue);
					}
				      if (pending != null) {
				    	  pending.done = true;
				      }
					break;
					
				default:
					// An unknown response tag is reported as protocol error 336.
					resultCode = 336;
					diagnosticMessage = "unknown response type: " + op.getTag() + ".";
					reportError(new ProtocolException(336, "LDAP protocol error. "
									+ diagnosticMessage));
					reportError(lastError);
					break;
				}
				
				switch (responseType)	{
				case 101: 
					// Cleared before reading controls so a response without a paging control ends
					// paging.
					pagingCookie = EMPTY_BYTES;

					try {
						parseResponseControls(message.getElement(2));
					} catch (ProtocolException ex) {
					}
					// a non-empty cookie means more pages are available
					if (pagingCookie.length > 0) {
						boolean[] cancel = { false };
						notifySearchPage(msgId, matchedDn, resultCode,
								diagnosticMessage, cancel);
						// Paging stops when the caller did not configure it or the listener set
						// cancel[0].
						if ((pagingControl.getTag() == 0) || (cancel[0])) {
							if (pending != null) {
								pending.done = true;
							}
							break;
						}
						// Rebuilds the control with the cookie just received.
						buildPagingControl();
						try {
							requestingNextPage = true;
							// This runs inside the data handler, so no PendingRequest is passed
							// and the call does not block. requestingNextPage makes the request reuse the
							// saved attribute names, because by now parseAttributes has replaced
							// the attribute list with the returned entries. The pending request
							// takes the new page's message id, so its responses are not ignored.
							if (pending != null) {
								pending.messageId = messageId;
							}
							writeRequest(ACT_SEARCH, null);
						} finally {
							requestingNextPage = false;
						}

						break;
					}

			        notifyResponse(msgId, matchedDn, resultCode, diagnosticMessage);
			        
					// everything processed for search response
					buildPagingControl();
					referrals = new Vector();
					
			        if(pending != null) {
			            pending.done = true;
			        }
					break;
				case 103: 
				case 105: 
				case 107: 
				case 109: 
				case 111: 
				case 97: 
					try {
						parseResponseControls(message.getElement(2));
					} catch (ProtocolException ex) {
					}
					break;
				}
			}
		} catch (ProtocolException ex) {
			reportError(ex);
		}
		responseParser.compact();
	}

	@Override
	public void fireConnected(int code, String description) {
		if (listener != null) {
			listener.onConnected(code, description);
		}
	}
	@Override
	public void fireConnectionStatus(String event, int code, String description, String extra) {
		if (listener != null) {
			// The extra argument is not passed on to the listener.
			listener.onConnectionStatus(event, code, description);
		}
	}
	@Override
	public void fireDisconnected(int code, String description) {
		if (listener != null) {
			listener.onDisconnected(code, description);
		}
	}	
	@Override
	public void fireError(int code, String description) {
		if (listener != null) {
			listener.onError(code, description);
		}
	}
	public void notifyResult(int msgId, String dn, int code, String description) {
		if (listener != null) {
			listener.onResult(msgId, dn, code, description);
		}
	}
	public void notifySearchEntry(int msgId, String value) {
		if (listener != null) {
			listener.onSearchEntry(msgId, value);
		}
	}	
	public void notifyReference(int msgId, String url) {
		if (listener != null) {
			listener.onReference(msgId, url);
		}
	}
	public void notifyResponse(int msgId, String dn, int code, String description) {
		if (listener != null) {
			listener.onResponse(msgId, dn, code, description);
		}
	}
	public void notifySearchPage(int msgId, String dn, int code, String description, boolean[] cancel) {
		if (listener != null) {
			listener.onSearchPage(msgId, dn, code, description, cancel);
		}
	}
	public void notifyExtended(int msgId, String dn, int code, String description, String responseName, byte[] responseValue) {
		if (listener != null) {
			listener.onExtended(msgId, dn, code, description, responseName, responseValue);
		}
	}

	/**
	 * Action codes accepted by doAction; 0 interrupts the current action.
	 */
	static final int ACT_BIND = 1;
	static final int ACT_UNBIND = 2;
	static final int ACT_SEARCH = 3;
	static final int ACT_MODIFY = 4;
	static final int ACT_MODRDN = 5;
	static final int ACT_ADD = 6;
	static final int ACT_DELETE = 7;
	static final int ACT_COMPARE = 8;
	static final int ACT_ABANDON = 9;
	static final int ACT_EXTENDED = 10;
	
}
