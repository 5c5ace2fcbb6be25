package app.listener;

/**
 * Told which item of a desktop list or menu was picked.
 */
public interface OnItemClickListener {
    void onItemClick(int position, int value);
}
