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

	/**
	 * Each method has to be implemented, so adding one here means changing every implementing
	 * class.
	 */
	void onOpen();

	void onPayload(byte[] payload);

	void onText(String text);

	void onTextPayload(String text, byte[] payload);

	void onStatusChanged();

	void onReceive(byte[] payload);

	void onDisconnected();

	void onInfo(byte[] payload);

	void onFrame(TableRecord record);

	void onRosterError(byte[] submission);

	void onDetails(String details, String preview, String[] labels, byte flags);

	void onRequest(String email, byte[] window);

	void onRemove(String contact);

	void onRemoveError(String status, byte[] reason);

	void onDelete(String contact);

	void onDeleteError(String status, byte[] body);

	void onRequestDenied(String contact);

	void onDenyError(String contact, byte[] status);

	void onFlag(byte priority);

	/**
	 * This is the same priority event as onFlag, plus a byte array.
	 */
	void onFlagData(byte priority, byte[] status);

	void onBroadcastSent(String contact);

	void onBroadcastError(String contact, byte[] status);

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

	void onCommand(MailEntry entry);

	void onState(PhoneEntry status);

	void onGroup(NameEntry entry);

	void onContact(LinkEntry entry);

	void acceptPendingRequest();

	void onRegisterError(byte[] payload);

	/**
	 * Errors come with the message type they belong to, so the handler can tell which exchange
	 * failed.
	 */
	void onError(MessageType type, Exception error);

	void onAccount(MessageType type);

	void onAccountChange(MessageType type, Record record);

	void onRaw(byte[] data);

	void onName(String name);

	void onReply(String messageId, byte[] payload);

	void onFlagCode(byte flags);

	/**
	 * This is the same flags event as onFlagCode, plus a payload.
	 */
	void onFlagCodeData(byte flags, byte[] payload);

}
