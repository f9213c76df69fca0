package un.broker.sections;

import so.kernel.core.Document;

/**
 * The Sections document.
 */
public class D_Sections extends Document implements C_Sections {
}
