package melridex.im.storage;

import javax.microedition.rms.RecordFilter;
import melridex.im.store.ServerEntry;

/**
 * Filters records by id, by type, by type and status,
 * or by type and id, depending on the selection mode.
 */
class RecordSelector implements RecordFilter {

    /** Field id. */
    private String id;
    
    /** Field type. */
    private int type;
    
    /** Field status. */
    private byte status;
    
    /** Field mode. */
    private int mode;
    
    /** Field currentRecord. */
    private ServerEntry currentRecord;
    
    /** Field pendingRecord. */
    private ServerEntry pendingRecord;
    
    /** Owning record store manager. */
    private final RecordStoreManager owner;

    /**
     * Constructs a new <code>RecordSelector</code> that matches
     * records by id.
     * 
     * @param owner the target owner
     * @param id the id to match
     */
    public RecordSelector(RecordStoreManager owner, String id) {
    	// Every field is first reset to its unset value (-1 or null), then only the fields this
    	// mode uses are set.
    	this.owner = owner;
        this.id = null;
        this.type = -1;
        this.status = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.id = id;
        // Mode 0 compares ids only; type keeps -1 and is never read in this mode.
        this.mode = 0;
    }
    
    /**
     * Constructs a new <code>RecordSelector</code> that matches
     * records by type.
     * 
     * @param owner the target owner
     * @param type the type to match
     */
    public RecordSelector(RecordStoreManager owner, int type) {
    	this.owner = owner;
        this.id = null;
        this.type = -1;
        this.status = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.type = type;
        this.mode = 1;
    }
    
    /**
     * Constructs a new <code>RecordSelector</code> that matches
     * records by type and id.
     * 
     * @param owner the target owner
     * @param id the id to match
     * @param type the type to match
     */
    public RecordSelector(RecordStoreManager owner, String id, int type) {
        this.owner = owner;
        this.id = null;
        this.type = -1;
        this.status = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.id = id;
        this.type = type;
        this.mode = 3;
    }
    
    /* (non-Javadoc)
	 * @see javax.microedition.rms.RecordFilter#matches(byte[])
	 */
	public boolean matches(final byte[] toBeChecked) {
	    boolean response = false;
		// Each record is parsed (its slot left at 0) and replaces the last one, so currentRecord only
		// holds the most recently checked record.
		this.currentRecord = new ServerEntry(toBeChecked, 0);
		switch (this.mode) {
		case 0:
		    response = currentRecord.getId().equals(id);
		    break;
		case 1:
		    response = currentRecord.getType() == type;
		    break;
		// Mode 2 needs both the type and the status to match.
		case 2:
		    response = currentRecord.getType() == type
		        && currentRecord.getStatus() == status;
		    break;
		case 3:
		    // Mode 3 needs both the type and the id to match.
		    response = currentRecord.getType() == type
		        && currentRecord.getId().equals(id);
		    break;
		// Any other mode value matches no record.
		default:
		    break;
		}
		return response;
	}
    
}
