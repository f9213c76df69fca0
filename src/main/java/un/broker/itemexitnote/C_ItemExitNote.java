package un.broker.itemexitnote;

/**
 * Constants of the item exit note.
 */
public interface C_ItemExitNote {
}
