package un.broker.selectivitylists;

/**
 * Constants of the selectivitylists document.
 */
public interface C_selectivitylists {
}
