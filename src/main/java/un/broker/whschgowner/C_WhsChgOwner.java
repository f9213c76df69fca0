package un.broker.whschgowner;

/**
 * Constants of the WhsChgOwner document.
 */
public interface C_WhsChgOwner {
}
