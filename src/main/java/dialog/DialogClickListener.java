/*
 * Callback a MessageDialog uses to report which choice closed it.
 */
package dialog;

/**
 * Reports the button or item a MessageDialog closed with: 0.. for the others, -1 for cancel.
 */
public interface DialogClickListener {
    void onClick(Object dialog, int index);
}
