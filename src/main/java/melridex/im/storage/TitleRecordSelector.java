package melridex.im.storage;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordFilter;
import melridex.im.store.Credentials;

/**
 * Selects Credentials records by user; all records compare as equivalent.
 */
class TitleRecordSelector implements RecordFilter, RecordComparator {

    /** Field name. */
    private String name;
    
    /** Field credentials. */
    private Credentials credentials;
    
    /** Owning record store manager. */
    private final RecordStoreManager owner;

    /**
     * Constructs a new <code>TitleRecordSelector</code> against
     * a target owner object.
     * 
     * @param owner the target owner
     * @param name the user to match
     */
    TitleRecordSelector(RecordStoreManager owner, String name) {
    	this.owner = owner;
        this.name = "";
        this.credentials = null;
        this.name = name;
    }
    
    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordFilter#matches(byte[])
     */
    public boolean matches(final byte[] source) {
    	try {
            // The 1 is the slot the entry keeps, not an offset: parsing starts at the first byte.
            this.credentials = new Credentials(source, 1);
            return this.credentials.getUser().equals(this.name);
    	} catch (final Exception ex) {
            return false;
        }
    }
    
    /* (non-Javadoc)
     * @see javax.microedition.rms.RecordComparator#compare(byte[], byte[])
     */
    public int compare(final byte[] source, final byte[] target) {
    	// Every pair compares as equivalent, so the records are not ordered by their content.
    	return RecordComparator.EQUIVALENT;
    }
}
