package backend;

/**
 * Stands in for the live classes' material folder (data/teachers.json "materialUrl", ".../materials/NAME", a held
 * class's "doc" in getLiveClassHistory): NAME is the seed file data/class-materials/NAME (class-notes.pdf, a one-page
 * PDF of class notes). Anything else answers 404 (served as ChatGameFiles serves its folder).
 */
public class ClassMaterials extends ChatGameFiles {

    public static final String PATH = "/materials/";

    public ClassMaterials() {
        super(PATH, "class-materials");
    }
}
