/*
 * Holds one shared set of FileModule lists for media module types 503 to 506, with one list for
 * subType 1 and one for every other subType. setModuleList and countModule treat 512 to 515 as
 * aliases of 503 to 506. getModuleList accepts only 503 to 506 and returns null for any other
 * type. The counting methods report how many modules in a list are read-only. The registry stores
 * the list objects callers pass in, so callers and the registry share them.
 */
package app.backup.media.load;

import java.util.List;

import app.cache.model.FileModule;

/**
 * Holds the media module lists per module type
 */
public final class ModuleRegistry {
    /**
     * Created once in the static initializer below.
     */
    public static ModuleRegistry instance;

    public List<FileModule> list503Main;

    public List<FileModule> list503Sub;

    public List<FileModule> list504Main;

    public List<FileModule> list504Sub;

    public List<FileModule> list505Main;

    public List<FileModule> list505Sub;

    public List<FileModule> list506Main;

    public List<FileModule> list506Sub;

    static {
        instance = new ModuleRegistry();
    }

    public static ModuleRegistry getInstance() {
        return instance;
    }

    /**
     * subType 1 selects the Sub list, and any other value, including 0, selects the Main list. The
     * result is null for unknown types or for a list that was never set. For example,
     * getModuleList(512, 1) returns null even after setModuleList(512, 1, files) has stored files
     * under 503.
     */
    public List<FileModule> getModuleList(int moduleType, int subType) {
        if (subType == 1) {
            return listForSub(moduleType);
        } else {
            return listForMain(moduleType);
        }
    }

    public final int countList503(int subType) {
        if (subType == 1) {
            return countCompleted(list503Sub);
        } else {
            return countCompleted(list503Main);
        }
    }

    public final int countList505(int subType) {
        if (subType == 1) {
            return countCompleted(list505Sub);
        } else {
            return countCompleted(list505Main);
        }
    }

    public final List<FileModule> listForSub(int type) {
        switch (type) {
            case 503:
                return list503Sub;
            case 504:
                return list504Sub;
            case 505:
                return list505Sub;
            case 506:
                return list506Sub;
            default:
                return null;
        }
    }

    public final List<FileModule> listForMain(int type) {
        switch (type) {
            case 503:
                return list503Main;
            case 504:
                return list504Main;
            case 505:
                return list505Main;
            case 506:
                return list506Main;
            default:
                return null;
        }
    }

    /**
     * Replaces the stored list rather than merging into it, and passing null clears it. Unknown
     * types are ignored. For example, (514, 0, files) stores files as list505Main.
     */
    public void setModuleList(int moduleType, int subType, List<FileModule> files) {
        switch (moduleType) {
            case 503:
            case 512:
                if (subType == 1) {
                    list503Sub = files;
                } else {
                    list503Main = files;
                }
                break;
            case 504:
            case 513:
                if (subType == 1) {
                    list504Sub = files;
                } else {
                    list504Main = files;
                }
                break;
            case 505:
            case 514:
                if (subType == 1) {
                    list505Sub = files;
                } else {
                    list505Main = files;
                }
                break;
            case 506:
            case 515:
                if (subType == 1) {
                    list506Sub = files;
                } else {
                    list506Main = files;
                }
                break;
            default:
                break;
        }
    }

    public final int countList506(int subType) {
        if (subType == 1) {
            return countCompleted(list506Sub);
        } else {
            return countCompleted(list506Main);
        }
    }

    /**
     * Returns the number of read-only modules in the matching list, or 0 for unknown types or
     * unset lists. For example, (513, 1) counts list504Sub.
     */
    public int countModule(int moduleType, int subType) {
        switch (moduleType) {
            case 503:
            case 512:
                return countList503(subType);
            case 504:
            case 513:
                return countList504(subType);
            case 505:
            case 514:
                return countList505(subType);
            case 506:
            case 515:
                return countList506(subType);
            default:
                return 0;
        }
    }

    /**
     * Counts entries whose isReadOnly() is true and skips null entries; null or empty input gives
     * 0.
     */
    public final int countCompleted(List<FileModule> modules) {
        int result = 0;
        if (modules == null || modules.isEmpty()) {
            return result;
        }
        for (FileModule module : modules) {
            if (module == null) {
                continue;
            }
            boolean isSelect = module.isReadOnly();
            if (isSelect) {
                result++;
            }
        }
        return result;
    }

    public final int countList504(int subType) {
        if (subType == 1) {
            return countCompleted(list504Sub);
        } else {
            return countCompleted(list504Main);
        }
    }
}
