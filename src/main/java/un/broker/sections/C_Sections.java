package un.broker.sections;

/**
 * Constants of the Sections document.
 */
public interface C_Sections {
}
