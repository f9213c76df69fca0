package un.broker.whsextdly;

import so.kernel.core.Document;

/**
 * The WhsExtDly document.
 */
public class D_WhsExtDly extends Document implements C_WhsExtDly {
}
