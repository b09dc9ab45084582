package melridex.im.storage;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;
import melridex.im.store.Packet;

/**
 * Selects Packet records by label and orders them by their count.
 */
class OrderedRecordSelector implements RecordFilter, RecordComparator {

    /** Field name. */
    private String name;
    
    /** Field record. */
    private Packet record;
    
    /** Field otherRecord. */
    private Packet otherRecord;
    
    /** Owning record store manager. */
    private final RecordStoreManager owner;

    /**
     * Constructs a new <code>OrderedRecordSelector</code> against
     * a target owner object.
     * 
     * @param owner the target owner
     * @param name the target label
     */
    OrderedRecordSelector(RecordStoreManager owner, String name) {
    	this.owner = owner;
        // The empty label is replaced straight away by the given name.
        this.name = "";
        this.record = null;
        this.otherRecord = null;
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordFilter#matches(byte[])
     */
    public boolean matches(final byte[] firstRecord) {
    	// This overwrites the cached record, which compare also reuses, so neither method keeps a
    	// stable value between calls.
    	this.record = new Packet(firstRecord, 0);
    	return this.record.getLabel().equals(this.name);
    }
    
    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordComparator#compare(byte[], byte[])
     */
    public int compare(final byte[] recordOne, final byte[] recordTwo) {
        this.record = new Packet(recordOne, 0);
        this.otherRecord = new Packet(recordTwo, 0);
        // Sorts by count in ascending order. For counts 2 and 5 the first record precedes; equal
        // counts are equivalent.
        if (this.record.getCount() == otherRecord.getCount()) {
            return RecordComparator.EQUIVALENT;
        } else if (record.getCount() < otherRecord.getCount()) {
            return RecordComparator.PRECEDES;
        } else {
            return RecordComparator.FOLLOWS;
        }
    }
}
