package un.broker.whsextdly;

/**
 * Constants of the WhsExtDly document.
 */
public interface C_WhsExtDly {
}
