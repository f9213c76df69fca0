/* Stand-in for the host framework's facet: a control bound to data while installed. */
package so.kernel.core;

public interface VisualFacet {
	void install();

	void uninstall();
}
