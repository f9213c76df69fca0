package un.broker.whschgowner;

import so.kernel.core.Document;

/**
 * The WhsChgOwner document.
 */
public class D_WhsChgOwner extends Document implements C_WhsChgOwner {
}
