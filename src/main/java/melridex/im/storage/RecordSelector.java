package melridex.im.storage;

import javax.microedition.rms.RecordFilter;
import melridex.im.store.ServerEntry;

/**
 * Filters records by name, by port, by port and timeout,
 * or by port and name, depending on the selection mode.
 */
class RecordSelector implements RecordFilter {

    /** Field name. */
    private String name;
    
    /** Field id. */
    private int id;
    
    /** Field type. */
    private byte type;
    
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
     * records by name.
     * 
     * @param owner the target owner
     * @param name the name to match
     */
    public RecordSelector(RecordStoreManager owner, String name) {
    	// Every field is first reset to its unset value (-1 or null), then only the fields this
    	// mode uses are set.
    	this.owner = owner;
        this.name = null;
        this.id = -1;
        this.type = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.name = name;
        // Mode 0 compares names only; id keeps -1 and is never read in this mode.
        this.mode = 0;
    }
    
    /**
     * Constructs a new <code>RecordSelector</code> that matches
     * records by port.
     * 
     * @param owner the target owner
     * @param id the port to match
     */
    public RecordSelector(RecordStoreManager owner, int id) {
    	this.owner = owner;
        this.name = null;
        this.id = -1;
        this.type = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.id = id;
        this.mode = 1;
    }
    
    /**
     * Constructs a new <code>RecordSelector</code> that matches
     * records by port and name.
     * 
     * @param owner the target owner
     * @param name the name to match
     * @param id the port to match
     */
    public RecordSelector(RecordStoreManager owner, String name, int id) {
        this.owner = owner;
        this.name = null;
        this.id = -1;
        this.type = -1;
        this.mode = -1;
        this.currentRecord = null;
        this.pendingRecord = null;
        this.name = name;
        this.id = id;
        this.mode = 3;
    }
    
    /* (non-Javadoc)
	 * @see javax.microedition.rms.RecordFilter#matches(byte[])
	 */
	public boolean matches(final byte[] toBeChecked) {
	    boolean response = false;
		// Each record is parsed from offset 0 and replaces the last one, so currentRecord only
		// holds the most recently checked record.
		this.currentRecord = new ServerEntry(toBeChecked, 0);
		switch (this.mode) {
		case 0:
		    response = currentRecord.getId().equals(name);
		    break;
		case 1:
		    response = currentRecord.getPort() == id;
		    break;
		// Mode 2 compares the stored timeout against the byte field type.
		case 2:
		    response = currentRecord.getPort() == id
		        && currentRecord.getStatus() == type;
		    break;
		case 3:
		    // Mode 3 needs both the port and the name to match.
		    response = currentRecord.getPort() == id
		        && currentRecord.getId().equals(name);
		    break;
		// Any other mode value matches no record.
		default:
		    break;
		}
		return response;
	}
    
}
