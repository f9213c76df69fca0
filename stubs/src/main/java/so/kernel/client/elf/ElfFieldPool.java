/* Stand-in for the host framework's pool of entry fields: gives a new field each time. */
package so.kernel.client.elf;

public class ElfFieldPool {

	public ElfField getElfField() {
		return new ElfField();
	}
}
