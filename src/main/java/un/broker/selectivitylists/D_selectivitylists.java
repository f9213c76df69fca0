package un.broker.selectivitylists;

import so.kernel.core.Document;

/**
 * The selectivitylists document.
 */
public class D_selectivitylists extends Document implements C_selectivitylists {
}
