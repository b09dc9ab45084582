/*
 * Declares the callbacks through which an IM client reports events. Many operations come as a
 * pair: a success callback, and an error callback that gets the raw byte payload. Incoming items
 * such as messages, presence, contact requests and removals arrive as parsed packet entries.
 * General failures carry the message type and the exception instead.
 */
package melridex.im.storage;

import app.net.packet.BlobEntry;
import app.net.packet.DetailEntry;
import app.net.packet.LinkEntry;
import app.net.packet.MailEntry;
import app.net.packet.MessageType;
import app.net.packet.NameEntry;
import app.net.packet.PhoneEntry;
import app.net.packet.Record;
import app.net.packet.ServiceDescriptor;
import app.net.packet.TableRecord;

/**
 * Listener callback interface for IM events.
 */
public interface ImListener {

	void onOpen();

	void onOpenError(byte[] payload);

	/**
	 * The message id is the only data given on success. It lets an implementation link this call
	 * to an onMessageError carrying the same id.
	 */
	void onMessageSent(String messageId);

	void onMessageError(String messageId, byte[] payload);

	void onStatusChanged();

	void onStatusError(byte[] payload);

	void onDisconnected();

	void onDisconnectError(byte[] payload);

	/**
	 * The whole roster arrives as one TableRecord. Its failure gives only the raw bytes to
	 * onRosterError.
	 */
	void onRoster(TableRecord record);

	void onRosterError(byte[] payload);

	/**
	 * Besides the contact, this gives its display name, a group array and a type byte.
	 */
	void onContactAdded(String contact, String name, String[] groups, byte type);

	void onAddError(String contact, byte[] payload);

	void onContactRemoved(String contact);

	void onRemoveError(String contact, byte[] payload);

	void onRequestAccepted(String contact);

	void onAcceptError(String contact, byte[] payload);

	void onRequestDenied(String contact);

	void onDenyError(String contact, byte[] payload);

	void onFlag(byte priority);

	/**
	 * This is the same priority event as onFlag, plus a byte array.
	 */
	void onFlagData(byte priority, byte[] status);

	void onBroadcastSent(String messageId);

	void onBroadcastError(String messageId, byte[] payload);

	void onTyping(String contact, boolean status);

	/**
	 * This is the same event as onTyping, plus a payload.
	 */
	void onTypingData(String contact, boolean status, byte[] payload);

	void onService(String contact, ServiceDescriptor status);

	void onRequestError(String contact, byte[] status);

	void onMessage(BlobEntry event);

	void onMessageFailed(BlobEntry entry);

	void onPresence(DetailEntry entry);

	void onStatusNotice(DetailEntry entry);

	void onContactRequest(MailEntry entry);

	void onState(PhoneEntry status);

	void onRequestGranted(NameEntry entry);

	void onRemovedByContact(LinkEntry entry);

	void acceptPendingRequest();

	void onRegisterError(byte[] payload);

	/**
	 * Unlike the Error callbacks above, which get a byte payload, this one gets the message type
	 * and the thrown exception.
	 */
	void onError(MessageType type, Exception error);

	void onAccount(MessageType type);

	void onAccountChange(MessageType type, Record record);

	void onKeepAliveError(byte[] data);

	void onRegistered(String login);

	void onReply(String login, byte[] payload);

	void onAccountLinked(byte kind);

	/**
	 * This is the same kind as onAccountLinked gets, plus a payload.
	 */
	void onLinkError(byte kind, byte[] payload);

}
