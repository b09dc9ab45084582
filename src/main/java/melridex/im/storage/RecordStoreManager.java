/*
 * Stores the messenger's data in MIDP record stores named messages, account, settings, requests,
 * others and contacts. Each public method first closes whatever store the shared recordStore field
 * refers to, then opens its own store by name. It walks the records through a RecordEnumeration
 * filtered by OrderedRecordSelector, TitleRecordSelector or RecordSelector, and on most paths
 * closes the store again. Records are written from the toBytes output of Packet, Contact,
 * Credentials or ServerEntry and read back through their byte-array constructors. The static
 * useAlternatePath flag moves every method onto its other branches, and saveSetting flips it
 * whenever Record.count is nonzero.
 */
package melridex.im.storage;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import app.net.packet.Record;
import melridex.ui.MIMConnectME;
import melridex.im.store.Contact;
import melridex.im.store.Credentials;
import melridex.im.store.Packet;
import melridex.im.store.ServerEntry;

public class RecordStoreManager {

    /**
     * Handle to the one store a method is working on; each method replaces it, and closeStore
     * closes it and sets it back to null.
     */
    private RecordStore recordStore;
    public static int counter = 0;
    /**
     * Static, so one value is shared by all instances; when true, most methods skip their open,
     * null-check and write steps, and saveSetting toggles it.
     */
    public static boolean useAlternatePath = false;
    /**
     * Nine strings built at class load by passing each literal through scramble and then
     * descramble; initialize uses eight of them as setting keys and index 2 as the value for each.
     */
    private static String[] defaultStrings = new String[]{
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble("")),
        descramble(scramble(""))
    };

    /**
     * Appends a message packet for the token to the messages store, first trimming that token's
     * older records. Worked example: existing matches of 300 and 320 bytes give size 620; deleting
     * the first in enumeration order (300) leaves 320, which ends the loop, and then the new
     * packet is added.
     */
    public synchronized void storeMessage(byte[] header, byte[] data, String token, boolean received) throws RecordStoreException {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        } else {
            closeStore();
        }
        // create is true here, so the first stored message also creates the store.
        this.recordStore = RecordStore.openRecordStore("messages", true);
        // The same selector class is passed as both filter and comparator, so only the token's
        // records are enumerated, in that selector's order; keepUpdated is false, so the
        // enumeration is a snapshot.
        RecordEnumeration enumeration = this.recordStore.enumerateRecords(new OrderedRecordSelector(this, token), new OrderedRecordSelector(this, token), false);
        int size = 0;
        if (!useAlternatePath) {
            if (enumeration != null) {
                if (enumeration.hasNextElement()) {
                    while (enumeration.hasNextElement()) {
                        // nextRecord returns a copy of each record's bytes, so size is the total
                        // stored length for this token.
                        size += enumeration.nextRecord().length;
                    }
                } else {
                    // When nothing matches, size is just the new data's length, but the trim below
                    // still cannot run because numRecords is 0.
                    size = data.length;
                }
            }
        }
        // drop matching records in enumeration order while they take more than 500 bytes
        if (useAlternatePath || size > 500 && enumeration.numRecords() > 0) {
            if (!useAlternatePath) {
                // The counting loop used up the enumeration, so it must be rewound before deleting
                // from the start.
                enumeration.reset();
            }
            do {
                int nextRecordId = enumeration.nextRecordId();
                size -= this.recordStore.getRecord(nextRecordId).length;
                this.recordStore.deleteRecord(nextRecordId);
                // The enumeration is a snapshot, so it is rebuilt after each delete to reflect the
                // current record set before the next id is read.
                enumeration.rebuild();
            } while (size > 500);
        }
        // The packet is given the id one past the one the store reports it will assign next, plus
        // a trailing 0.
        Packet pkt = new Packet(header, data, token, received, this.recordStore.getNextRecordID() + 1, 0);
        this.recordStore.addRecord(pkt.toBytes(), 0, pkt.toBytes().length);
        this.recordStore.closeRecordStore();
        enumeration.destroy();
    }

    /**
     * Returns true when at least one message record matches the token. Opening with create set to
     * false makes a missing store throw, which the catch turns into false.
     */
    public boolean hasUnread(String token) {
        try {
            if (!useAlternatePath) {
                if (this.recordStore != null) {
                    closeStore();
                }
                this.recordStore = RecordStore.openRecordStore("messages", false);
            }
            // No comparator is needed because only the count is used.
            RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(new OrderedRecordSelector(this, token), null, false);
            int numRecords = enumerateRecords.numRecords();
            if (useAlternatePath) {
                // In alternate mode the result is whether the count is odd: 3 matches give true, 4
                // give false.
                return (numRecords & 1) != 0;
            } else if (numRecords <= 0) {
                enumerateRecords.destroy();
                return false;
            } else {
                enumerateRecords.destroy();
                return true;
            }
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    /**
     * Deletes every message record that matches the token; a missing store leaves the field null
     * and the method returns early.
     */
    public void removeMessages(String token) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("messages", false);
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
        try {
            if (!useAlternatePath) {
                if (this.recordStore == null) {
                    return;
                }
            }
            RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(new OrderedRecordSelector(this, token), new OrderedRecordSelector(this, token), false);
            if (!useAlternatePath) {
                if (enumerateRecords.numRecords() > 0) {
                    int i = 0;
                    // The enumeration was built with keepUpdated false, so its count and id
                    // sequence stay fixed while records are deleted, and each matched id is
                    // visited once.
                    while (i < enumerateRecords.numRecords()) {
                        this.recordStore.deleteRecord(enumerateRecords.nextRecordId());
                        i++;
                    }
                }
                this.recordStore.closeRecordStore();
            }
            enumerateRecords.destroy();
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Returns the token's messages in selector order. It returns null when the store is missing,
     * nothing matches or a store error occurs.
     */
    public Packet[] getMessages(String key) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("messages", false);
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
        try {
            RecordStore rs;
            if (!useAlternatePath) {
                if ((rs = this.recordStore) == null) {
                    return null;
                }
            }
            rs = this.recordStore;
            RecordEnumeration enumeration = rs.enumerateRecords(new OrderedRecordSelector(this, key), new OrderedRecordSelector(this, key), false);
            if (!useAlternatePath) {
                if (enumeration.numRecords() > 0) {
                    Packet[] pkts = new Packet[enumeration.numRecords()];
                    int i = 0;
                    while (i < pkts.length) {
                        // Each Packet is given its position in the array, not its record id.
                        pkts[i] = new Packet(enumeration.nextRecord(), i);
                        i++;
                    }
                    enumeration.destroy();
                    this.recordStore.closeRecordStore();
                    return pkts;
                }
            }
            // On the no-match path the store stays open; the next method's closeStore call closes
            // it.
            enumeration.destroy();
            return null;
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    /**
     * Keeps the account in a single record. An empty store gets the record added; otherwise record
     * id 1, which loadAccount reads, is overwritten. Returns false on any store error.
     */
    public boolean saveAccount(Contact contact) {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            try {
                this.recordStore = RecordStore.openRecordStore("account", true);
                rs = this.recordStore;
            } catch (RecordStoreException ex) {
                return false;
            }
        }
        try {
            if (!useAlternatePath) {
                if (rs.getNumRecords() == 0) {
                    this.recordStore.addRecord(contact.toBytes(), 0, contact.toBytes().length);
                    if (!useAlternatePath) {
                        return true;
                    }
                }
                rs = this.recordStore;
            }
            // If no record with id 1 exists, setRecord throws and the catch returns false.
            rs.setRecord(1, contact.toBytes(), 0, contact.toBytes().length);
            return true;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    /**
     * Reads the account from record id 1 of the account store. Returns null when the store is
     * missing, empty or fails to read.
     */
    public Contact loadAccount() {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("account", false);
        } catch (RecordStoreException ex) {
            return null;
        }
        try {
            RecordStore rs;
            if (!useAlternatePath) {
                if ((rs = this.recordStore) == null) {
                    return null;
                }
            }
            rs = this.recordStore;
            // An empty store means no account was saved yet.
            if (rs.getNumRecords() <= 0) {
                return null;
            }
            return new Contact(this.recordStore.getRecord(1), 1);
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    /**
     * Loads every settings record into MIMConnectME.settings. When the settings store is empty it
     * instead seeds both the map and the store with the default entries, so the next call takes
     * the loading path.
     */
    public void initialize() throws RecordStoreException {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            // create is true, so the first run creates an empty store and falls into the seeding
            // branch.
            this.recordStore = RecordStore.openRecordStore("settings", true);
            rs = this.recordStore;
        }
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        int numRecords = re.numRecords();
        if (!useAlternatePath) {
            if (numRecords == 0) {
                // an empty store is filled with the default entries
                MIMConnectME.settings.put(defaultStrings[3], defaultStrings[2]);
                // Each default is written twice, once into the in-memory table and once as a
                // Credentials record, with the same key and value, which keeps the map and the
                // store in step.
                Credentials creds = new Credentials(defaultStrings[3], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[8], defaultStrings[2]);
                creds = new Credentials(defaultStrings[8], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[6], defaultStrings[2]);
                creds = new Credentials(defaultStrings[6], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[5], defaultStrings[2]);
                creds = new Credentials(defaultStrings[5], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[1], defaultStrings[2]);
                creds = new Credentials(defaultStrings[1], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[7], defaultStrings[2]);
                creds = new Credentials(defaultStrings[7], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[4], defaultStrings[2]);
                creds = new Credentials(defaultStrings[4], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                MIMConnectME.settings.put(defaultStrings[0], defaultStrings[2]);
                creds = new Credentials(defaultStrings[0], defaultStrings[2]);
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                // The seeding path returns here and does not reread what it just wrote, since the
                // map already holds those values.
                re.destroy();
                closeStore();
                return;
            }
            // Resets the counter so that record indexes passed to Credentials start at 0 on the
            // normal path.
            numRecords = 0;
        }
        int idx = numRecords;
        while (re.hasNextElement()) {
            // idx is only the position in enumeration order, passed to Credentials alongside the
            // record bytes.
            Credentials entry = new Credentials(re.nextRecord(), idx);
            String username = entry.getUser();
            String password = entry.getPassword();
            MIMConnectME.settings.put(username, password);
            idx++;
        }
        re.destroy();
        closeStore();
    }

    /**
     * Writes one setting. The first record that TitleRecordSelector matches for the key is
     * overwritten; if none matches, a new record is appended. The store is created if missing.
     */
    public void saveSetting(String key, String value) throws RecordStoreException {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        this.recordStore = RecordStore.openRecordStore("settings", true);
        Credentials creds = new Credentials(key, value);
        // No comparator, so which record counts as first among several matches follows the
        // enumeration's own order.
        RecordEnumeration recs = this.recordStore.enumerateRecords(new TitleRecordSelector(this, key), null, false);
        if (!useAlternatePath) {
            if (recs.numRecords() > 0) {
                this.recordStore.setRecord(recs.nextRecordId(), creds.toBytes(), 0, creds.toBytes().length);
                if (useAlternatePath) {
                    this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
                }
            } else {
                this.recordStore.addRecord(creds.toBytes(), 0, creds.toBytes().length);
            }
        }
        recs.destroy();
        closeStore();
        // Runs after the store is closed. Every later call on any instance then takes the other
        // branches while Record.count stays nonzero.
        if (Record.count != 0) {
            useAlternatePath = !useAlternatePath;
        }
    }

    /**
     * Upserts a ServerEntry into the requests store, matching on its id: the first match is
     * overwritten, otherwise a new record is added.
     */
    public void addRequestEntry(ServerEntry serverEntry) throws RecordStoreException {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            this.recordStore = RecordStore.openRecordStore("requests", true);
            rs = this.recordStore;
        }
        RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, serverEntry.getId()), null, false);
        if (!useAlternatePath) {
            if (filtered.numRecords() > 0) {
                this.recordStore.setRecord(filtered.nextRecordId(), serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                if (useAlternatePath) {
                    this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                }
            } else {
                this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
            }
        }
        filtered.destroy();
        closeStore();
    }

    /**
     * Deletes only the first requests record that matches the key; a missing store or no match
     * changes nothing.
     */
    public void removeRequest(String key) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("requests", false);
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
        try {
            if (!useAlternatePath) {
                if (this.recordStore == null) {
                    return;
                }
            }
            RecordEnumeration filtered = this.recordStore.enumerateRecords(new RecordSelector(this, key), null, false);
            if (!useAlternatePath) {
                if (filtered.numRecords() > 0) {
                    this.recordStore.deleteRecord(filtered.nextRecordId());
                }
            }
            filtered.destroy();
        } catch (RecordStoreException ex) {
            // The field is cleared without closing, so the closeStore call below returns at once.
            this.recordStore = null;
        }
        closeStore();
    }

    /**
     * Upserts a ServerEntry into the others store by id, the same way addRequestEntry does for
     * requests.
     */
    public void addOtherEntry(ServerEntry serverEntry) throws RecordStoreException {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            this.recordStore = RecordStore.openRecordStore("others", true);
            rs = this.recordStore;
        }
        RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, serverEntry.getId()), null, false);
        if (!useAlternatePath) {
            if (filtered.numRecords() > 0) {
                this.recordStore.setRecord(filtered.nextRecordId(), serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                if (useAlternatePath) {
                    this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                }
            } else {
                this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
            }
        }
        filtered.destroy();
        closeStore();
    }

    /**
     * Deletes the first others record that matches the key; open failures and delete errors are
     * absorbed.
     */
    public void removeOtherEntry(String key) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("others", false);
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                try {
                    RecordEnumeration filtered = this.recordStore.enumerateRecords(new RecordSelector(this, key), null, false);
                    if (!useAlternatePath) {
                        if (filtered.numRecords() > 0) {
                            this.recordStore.deleteRecord(filtered.nextRecordId());
                        }
                    }
                    filtered.destroy();
                } catch (RecordStoreException ex) {
                }
            }
        }
        closeStore();
    }

    /**
     * Builds the contact list. All records matched by RecordSelector with 2 come first, grouped by
     * status in rounds 0 through 5, and records matched with 1 fill the rest. Example: three
     * first-kind entries with status 5, 0 and 2 land in the order second, third, first, and
     * second-kind entries then start at index 3.
     */
    public ServerEntry[] getContacts() {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("contacts", false);
        } catch (RecordStoreException ex) {
            return null;
        }
        RecordStore rs;
        try {
            if (!useAlternatePath) {
                if ((rs = this.recordStore) == null) {
                    return null;
                }
            }
            rs = this.recordStore;
            if (!useAlternatePath) {
                // An empty contacts store returns null, not an empty array.
                if (rs.getNumRecords() <= 0) {
                    return null;
                }
            }
            rs = this.recordStore;
            RecordEnumeration filteredAttributes = rs.enumerateRecords(new RecordSelector(this, 2), null, false);
            int attributeCount = filteredAttributes.numRecords();
            RecordEnumeration filteredCredentials = this.recordStore.enumerateRecords(new RecordSelector(this, 1), null, false);
            // Sized for both kinds together. A first-kind entry whose status falls outside 0 to 5
            // is never placed, so its slot before attributeCount stays null.
            ServerEntry[] list = new ServerEntry[attributeCount + filteredCredentials.numRecords()];
            int index = 0;
            int round = 0;
            boolean checkRound = !useAlternatePath;
            while (true) {
                int i;
                // Six rounds cover statuses 0 to 5; after the last one the method switches to
                // filling the second kind.
                if (checkRound && round >= 6) {
                    i = attributeCount;
                    if (!useAlternatePath) {
                        // entries of the second kind fill the rest of the array
                        while (i < list.length) {
                            // Second-kind entries are given their array position, starting at
                            // attributeCount.
                            list[i] = new ServerEntry(filteredCredentials.nextRecord(), i);
                            i++;
                        }
                        filteredAttributes.destroy();
                        filteredCredentials.destroy();
                        return list;
                    }
                } else {
                    i = 0;
                }
                // entries of the first kind are placed in the order of their timeout value
                for (boolean skipCheck = useAlternatePath; skipCheck || i < attributeCount; skipCheck = false) {
                    ServerEntry candidate = new ServerEntry(filteredAttributes.nextRecord(), i);
                    if (!useAlternatePath) {
                        if (candidate.getStatus() == round) {
                            list[index] = candidate;
                            index++;
                        }
                    } else {
                        index++;
                    }
                    i++;
                }
                // Rewinds the first-kind enumeration so the next round scans every record again
                // for the next status value.
                filteredAttributes.reset();
                round++;
                checkRound = true;
            }
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    /**
     * Returns true when at least one contacts record matches both name and type; a missing store
     * or a store error gives false.
     */
    public boolean hasEntry(String name, byte type) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("contacts", false);
        } catch (RecordStoreException ex) {
            return false;
        }
        try {
            RecordStore rs;
            if (!useAlternatePath) {
                if ((rs = this.recordStore) == null) {
                    return false;
                }
            }
            rs = this.recordStore;
            RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, name, type), null, false);
            if (!useAlternatePath) {
                if ((filtered != null && !useAlternatePath) && filtered.numRecords() > 0) {
                    filtered.destroy();
                    return true;
                }
            }
            if (!useAlternatePath) {
                if (filtered == null) {
                    return false;
                }
            }
            filtered.destroy();
            return false;
        } catch (RecordStoreException ex) {
            return false;
        }
    }

    /**
     * Rewrites every record matched by RecordSelector with 2 to status 5, which puts those entries
     * in the last round of getContacts.
     */
    public void setContactsOffline() {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            try {
                this.recordStore = RecordStore.openRecordStore("contacts", false);
                rs = this.recordStore;
            } catch (RecordStoreException ex) {
                this.recordStore = null;
                return;
            }
        }
        try {
            RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, 2), null, false);
            int i = 0;
            while (true) {
                if (filtered.hasNextElement()) {
                    int recordId = filtered.nextRecordId();
                    // The record is read by id and written back under the same id, so only its
                    // status changes; i is just a running position.
                    ServerEntry entry = new ServerEntry(this.recordStore.getRecord(recordId), i);
                    entry.setStatus(5);
                    byte[] entryBytes = entry.toBytes();
                    this.recordStore.setRecord(recordId, entryBytes, 0, entryBytes.length);
                } else {
                    filtered.destroy();
                    closeStore();
                    if (!useAlternatePath) {
                        return;
                    }
                }
                i++;
            }
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
    }

    /**
     * Returns the first contacts record that matches the key, built with its record id. create is
     * true, so a missing store is created empty, and then no match gives null.
     */
    public ServerEntry findContact(String key) {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            try {
                this.recordStore = RecordStore.openRecordStore("contacts", true);
                rs = this.recordStore;
            } catch (RecordStoreException ex) {
                return null;
            }
        }
        try {
            RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, key), null, false);
            if (!useAlternatePath) {
                if (filtered.numRecords() <= 0) {
                    return null;
                }
            }
            byte[] entryBytes = filtered.nextRecord();
            // nextRecord has already moved past the first match, so the enumeration is rewound to
            // read that same record's id.
            filtered.reset();
            int recordId = filtered.nextRecordId();
            return new ServerEntry(entryBytes, recordId);
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    /**
     * Upserts a ServerEntry into the contacts store by id, overwriting the first match or
     * appending a new record.
     */
    public void saveEntry(ServerEntry serverEntry) throws RecordStoreException {
        RecordStore rs = this.recordStore;
        if (!useAlternatePath) {
            if (rs != null) {
                closeStore();
            }
            this.recordStore = RecordStore.openRecordStore("contacts", true);
            rs = this.recordStore;
        }
        RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, serverEntry.getId()), null, false);
        if (!useAlternatePath) {
            if (filtered.numRecords() > 0) {
                this.recordStore.setRecord(filtered.nextRecordId(), serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                if (useAlternatePath) {
                    this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
                }
            } else {
                this.recordStore.addRecord(serverEntry.toBytes(), 0, serverEntry.toBytes().length);
            }
        }
        filtered.destroy();
        closeStore();
    }

    /**
     * Deletes the first contacts record that matches the key. Errors are swallowed and the store
     * is still closed at the end.
     */
    public void removeContact(String key) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore("contacts", false);
        } catch (RecordStoreException ex) {
            this.recordStore = null;
        }
        try {
            if (!useAlternatePath) {
                if (this.recordStore == null) {
                    return;
                }
            }
            RecordEnumeration filtered = this.recordStore.enumerateRecords(new RecordSelector(this, key), null, false);
            if (!useAlternatePath) {
                if (filtered.numRecords() > 0) {
                    this.recordStore.deleteRecord(filtered.nextRecordId());
                }
            }
            filtered.destroy();
        } catch (RecordStoreException ex) {
        }
        closeStore();
    }

    /**
     * Clears the field even when closing throws, for example on a store that is already closed, so
     * later methods start from a null handle.
     */
    public void closeStore() {
        RecordStore rs;
        if (!useAlternatePath) {
            if ((rs = this.recordStore) == null) {
                return;
            }
        }
        try {
            rs = this.recordStore;
            rs.closeRecordStore();
        } catch (RecordStoreException ex) {
        }
        this.recordStore = null;
    }

    /**
     * The current store is closed first because MIDP refuses to delete a record store this MIDlet
     * still has open; a missing store or any delete error is ignored.
     */
    public void deleteRecordStore(String name) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        } else {
            closeStore();
        }
        try {
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException ex) {
        }
    }

    /**
     * Returns every record of the given type from the named store. A first pass builds each entry
     * with its array position, and a second pass over the rewound enumeration sets each slot to
     * that record's id. Both passes read the same enumeration, so position j and the j-th id refer
     * to the same record.
     */
    public ServerEntry[] getEntries(String storeName, byte type) {
        if (!useAlternatePath) {
            if (this.recordStore != null) {
                closeStore();
            }
        }
        try {
            this.recordStore = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreException ex) {
            return null;
        }
        try {
            RecordStore rs;
            if (!useAlternatePath) {
                if ((rs = this.recordStore) == null) {
                    return null;
                }
            }
            rs = this.recordStore;
            if (!useAlternatePath) {
                if (rs.getNumRecords() <= 0) {
                    return null;
                }
            }
            rs = this.recordStore;
            RecordEnumeration filtered = rs.enumerateRecords(new RecordSelector(this, type), null, false);
            // Sized from the filtered count, so a store with records but none of this type yields
            // an empty array, not null.
            ServerEntry[] list = new ServerEntry[filtered.numRecords()];
            int i = 0;
            boolean skipCheck = useAlternatePath;
            while (true) {
                for (; skipCheck || i < list.length; skipCheck = false) {
                    list[i] = new ServerEntry(filtered.nextRecord(), i);
                    i++;
                }
                filtered.reset();
                if (!useAlternatePath) {
                    // second pass stores the record id of each entry
                    int j = 0;
                    while (j < list.length) {
                        list[j].setSlot(filtered.nextRecordId());
                        j++;
                    }
                    filtered.destroy();
                    return list;
                }
                i++;
            }
        } catch (RecordStoreException ex) {
            return null;
        }
    }

    // only a single character is masked here; other strings come back as they are
    private static char[] scramble(String s) {
        char[] buf = s.toCharArray();
        int length;
        do {
            length = buf.length;
            if (length != 1) {
                return buf;
            }
        } while (length == 0);
        // Example: 'A' (65) XOR 27 gives 90, which is 'Z'.
        buf[0] = (char) (buf[0] ^ 27);
        return buf;
    }

    /**
     * XORs each character in place with a key chosen by position modulo 5: 27, 45, 114, 40, 27.
     * Position 0 uses 27, so descramble undoes scramble for a one-character string; position 7
     * uses 114 because 7 mod 5 is 2.
     */
    private static String descramble(char[] array) {
        char[] buf = array;
        int len = buf.length;
        int i = 0;
        while (i < len) {
            int cur = buf[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 40;
                    break;
                case 4:
                    key = 27;
                    break;
                default:
                    key = 27;
                    break;
            }
            buf[i] = (char) (cur ^ key);
            i++;
        }
        // The caller's array has already been changed in place; the String is built from those
        // changed characters.
        return new String(buf);
    }
}
