package un.broker.whsextdelay;

import so.kernel.core.Document;

/**
 * The WhsExtDelay document.
 */
public class D_WhsExtDelay extends Document implements C_WhsExtDelay {
}
