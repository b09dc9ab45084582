package melridex.im.storage;

import app.net.packet.BlobEntry;
import app.net.packet.DetailEntry;
import app.net.packet.KeyBundleMessage;
import app.net.packet.LinkEntry;
import app.net.packet.MailEntry;
import app.net.packet.MessageType;
import app.net.packet.NameEntry;
import app.net.packet.PhoneEntry;
import app.net.packet.Record;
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

	void onClose();

	void onAck(byte[] payload);

	void onReset();

	void onInfo(byte[] payload);

	void onFrame(TableRecord record);

	void onReceive(byte[] submission);

	void onDetails(String details, String preview, String[] labels, byte flags);

	void onRequest(String email, byte[] window);

	void onRemove(String contact);

	void onUpdate(String status, byte[] reason);

	void onDelete(String contact);

	void onStore(String status, byte[] body);

	void onLookup(String contact);

	void onSend(String contact, byte[] status);

	void onCode(byte priority);

	/**
	 * This is the same priority event as onCode, plus a byte array.
	 */
	void onCodeData(byte priority, byte[] status);

	void onFetch(String contact);

	void onPost(String contact, byte[] status);

	void onFlag(String contact, boolean status);

	/**
	 * This is the same event as onFlag, plus a payload.
	 */
	void onFlagData(String contact, boolean status, byte[] payload);

	void onStatus(String contact, KeyBundleMessage status);

	void onSubmit(String contact, byte[] status);

	void onEvent(BlobEntry event);

	void onAlert(BlobEntry entry);

	void onPresence(DetailEntry entry);

	void onNotify(DetailEntry entry);

	void onCommand(MailEntry entry);

	void onState(PhoneEntry status);

	void onGroup(NameEntry entry);

	void onContact(LinkEntry entry);

	void onIdle();

	void onBlob(byte[] payload);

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
