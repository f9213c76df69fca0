package un.broker.whsextdelay;

/**
 * Constants of the WhsExtDelay document.
 */
public interface C_WhsExtDelay {
}
