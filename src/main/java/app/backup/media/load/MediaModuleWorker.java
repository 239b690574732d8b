/*
 * Keeps, in one shared instance, eight lists of ModuleGroup keyed by integer category codes, and
 * answers file counts and byte totals over them. Each ModuleGroup carries a root path and
 * FileModule entries. A file counts as checked when its read-only flag is set: setItemsChecked,
 * applyCheckedPaths and the check and uncheck helpers write that flag, and the count and size
 * methods read it. applyCheckedFiles loads a path-to-files map from DialogConfig into the flags,
 * and getCheckedPathMap builds the same shape back from them. setModules must run for a code
 * before queries on that code see any data, and releaseModules empties and drops every list.
 */
package app.backup.media.load;

import android.text.TextUtils;

import app.backup.file2.ArrayUtils;
import app.cache.model.FileModule;
import app.cache.model.ModuleGroup;
import app.common.ui.DialogConfig;
import app.log.BackupLog;
import app.ui.util.DataSelectUtil;

import com.huawei.android.backup.base.HwBackupBaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MediaModuleWorker {

    private static final String TAG = "MediaModuleWorker";

    /**
     * Created eagerly when the class loads; getInstance returns whatever this public field
     * currently holds.
     */
    public static MediaModuleWorker instance = new MediaModuleWorker();

    /**
     * One slot per category code, filled by setModules or the typed setters below. A slot stays
     * null until set, and every query on a null slot returns 0 or null, or does nothing.
     */
    public List<ModuleGroup> firstModules;
    public List<ModuleGroup> secondModules;
    public List<ModuleGroup> thirdModules;
    public List<ModuleGroup> fourthModules;
    public List<ModuleGroup> fifthModules;
    public List<ModuleGroup> sixthModules;
    public List<ModuleGroup> seventhModules;
    public List<ModuleGroup> eighthModules;

    public static MediaModuleWorker getInstance() {
        return instance;
    }

    /**
     * Stores the caller's list reference itself, so later changes by the caller show up here and
     * releaseModules clears the caller's list too. Codes other than the eight handled here are
     * ignored without any log.
     */
    public void setModules(int moduleType, List<ModuleGroup> modules) {
        switch (moduleType) {
            case 503:
                firstModules = modules;
                break;
            case 504:
                secondModules = modules;
                break;
            case 505:
                thirdModules = modules;
                break;
            case 506:
                fourthModules = modules;
                break;
            case 512:
                fifthModules = modules;
                break;
            case 513:
                sixthModules = modules;
                break;
            case 514:
                seventhModules = modules;
                break;
            case 515:
                eighthModules = modules;
                break;
            default:
                break;
        }
    }

    /**
     * Returns null both for an unset slot and for an unknown code; the methods below treat both
     * cases as empty.
     */
    public List<ModuleGroup> getModules(int moduleType) {
        List<ModuleGroup> result = null;
        switch (moduleType) {
            case 503:
                result = firstModules;
                break;
            case 504:
                result = secondModules;
                break;
            case 505:
                result = thirdModules;
                break;
            case 506:
                result = fourthModules;
                break;
            case 512:
                result = fifthModules;
                break;
            case 513:
                result = sixthModules;
                break;
            case 514:
                result = seventhModules;
                break;
            case 515:
                result = eighthModules;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Writes the same slot as setModules(504, ...); the next three setters match 506, 503 and 505
     * in turn.
     */
    public void setSecondModules(List<ModuleGroup> modules) {
        this.secondModules = modules;
    }

    public void setFourthModules(List<ModuleGroup> modules) {
        this.fourthModules = modules;
    }

    public void setFirstModules(List<ModuleGroup> modules) {
        this.firstModules = modules;
    }

    public void setThirdModules(List<ModuleGroup> modules) {
        this.thirdModules = modules;
    }

    /**
     * Get total num
     *
     * @param moduleType module type
     * @return total num
     */
    public int getTotalNum(int moduleType) {
        // Counts list entries, not checked files, and size() includes null entries, so a group
        // with files [a, null, b] adds 3.
        List<ModuleGroup> modules = getModules(moduleType);
        int total = 0;

        if (modules == null) {
            return total;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            ArrayList<FileModule> list = module.getFiles();
            if (list != null) {
                total += list.size();
            }
        }
        BackupLog.logDebug(TAG, "MediaModuleWorker getTotalNum total:", total);

        return total;
    }

    /**
     * Get real size sum
     *
     * @param moduleType module type
     * @return size
     */
    public long getRealSizeSum(int moduleType) {
        // Adds each group's getTotalSize whatever its files' checked state, so the result is the
        // whole category's size.
        List<ModuleGroup> modules = getModules(moduleType);
        long total = 0;

        if (modules == null) {
            return total;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }
            total += module.getTotalSize();
        }

        return total;
    }

    /**
     * Get total size by path array
     *
     * @param paths path array
     * @param moduleType module type
     * @return size
     */
    public long sumSizeByPaths(final String[] paths, int moduleType) {
        // Each entry in paths names a parent directory. A group counts when its root path minus
        // the last segment is in paths, e.g. root "/s/DCIM/Camera" gives "/s/DCIM". Only files
        // with sort mode 2 contribute, through sumSelectedSize, and its checkedSize side effect
        // applies here too.
        List<ModuleGroup> modules = getModules(moduleType);
        long sum = 0;

        if (paths == null || modules == null) {
            return sum;
        }

        List<String> notSelectedPaths = ArrayUtils.toList(paths);
        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            // An empty array applies no filter, so every group's sort-mode-2 files are summed.
            if (paths.length > 0) {
                String rootPath = module.getRootPath();
                int index = (rootPath != null) ? rootPath.lastIndexOf("/") : -1;
                // A null root, a root with no slash, or a root with only a leading slash such as
                // "/Camera" (lastIndexOf gives 0) yields null, so the group is never counted under
                // a non-empty filter.
                String path = (index > 0) ? rootPath.substring(0, index) : null;

                if (path != null && notSelectedPaths.contains(path)) {
                    sum += sumSelectedSize(module.getFiles());
                }
            } else {
                sum += sumSelectedSize(module.getFiles());
            }
        }

        return sum;
    }

    /**
     * Side effect: each counted file gets its real size written into its checkedSize, replacing the
     * old value.
     */
    public long sumSelectedSize(List<FileModule> files) {
        // Counts sort-mode-2 files whether or not they are checked; sumCheckedSize also requires
        // the checked flag.
        if (files == null) {
            return 0;
        }

        long sum = 0;
        for (FileModule file : files) {
            if (file == null) {
                continue;
            }
            if (file.getSortMode() == 2) {
                sum += file.getRealSize();
                file.setCheckedSize(file.getRealSize());
            }
        }
        return sum;
    }

    /**
     * Split files into two lists: the first holds files whose sort mode is not 1,
     * the second holds files whose sort mode is 1.
     *
     * @param files list of file module
     * @return the two lists
     */
    public List<List<FileModule>> splitBySortMode(List<FileModule> files) {
        List<List<FileModule>> result = new ArrayList<List<FileModule>>();
        List<FileModule> otherFiles = new ArrayList<FileModule>();
        List<FileModule> sortModeOneFiles = new ArrayList<FileModule>();
        // Both lists are added before filling, so index 0 is always the non-mode-1 list and index
        // 1 the mode-1 list, even for null or empty input. Null entries go into neither list.
        result.add(otherFiles);
        result.add(sortModeOneFiles);

        if (files != null && !files.isEmpty()) {
            for (FileModule file : files) {
                if (file == null) {
                    continue;
                }
                if (file.getSortMode() == 1) {
                    sortModeOneFiles.add(file);
                    continue;
                }
                otherFiles.add(file);
            }
        }

        return result;
    }

    /**
     * Get total size by modules
     *
     * @param moduletypes module types
     * @param moduleType module type
     * @return size
     */
    public long sumSizeByModuleTypes(final String[] moduletypes, int moduleType) {
        // Module types are compared as decimal strings, so a group of type 7 matches "7" but not
        // "07". Unlike sumSizeByPaths, an empty array matches nothing and returns 0, and whole
        // group sizes are added rather than per-file sizes.
        List<ModuleGroup> modules = getModules(moduleType);
        long sum = 0;

        if (moduletypes == null || modules == null) {
            BackupLog.logError(TAG, "some parameter is null, return 0l.");
            return sum;
        }

        List<String> checkedModules = ArrayUtils.toList(moduletypes);
        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }
            String since = String.valueOf(module.getModuleType());
            BackupLog.logInfo(TAG, "now dealing with moduleType = ", since);

            if (null != checkedModules && checkedModules.contains(since)) {
                BackupLog.logInfo(TAG, "now module.realSize = ", module.getTotalSize());

                sum += module.getTotalSize();
            }
        }

        return sum;
    }

    /**
     * Get total checked nums
     *
     * @param moduleType module type
     * @return checked nums
     */
    public int countCheckedFilesOfType(int moduleType) {
        // Adds countCheckedItems over all groups, giving the number of files whose read-only flag
        // is set.
        List<ModuleGroup> modules = getModules(moduleType);
        int total = 0;

        if (modules == null) {
            return total;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            if (module.getFiles() != null) {
                total += countCheckedItems(module.getFiles());
            }
        }

        return total;
    }

    /**
     * Get checked nums
     *
     * @param files list of file module
     * @return nums
     */
    public int countCheckedItems(List<FileModule> files) {
        // The read-only flag serves as the checked mark: every writer in this class sets it
        // through setReadOnly with the checked state.
        if (files == null) {
            return 0;
        }

        int total = 0;
        for (FileModule file : files) {
            if (file == null) {
                continue;
            }
            if (file.isReadOnly()) {
                total += 1;
            }
        }

        return total;
    }

    /**
     * Get checked module nums
     *
     * @param moduleType module type
     * @return nums
     */
    public int countCheckedModules(int moduleType) {
        // Counts groups with at least one checked file, so a five-file group with one file checked
        // adds 1, the same as one with all five checked.
        List<ModuleGroup> modules = getModules(moduleType);
        int total = 0;

        if (modules == null) {
            return total;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            ArrayList<FileModule> files = module.getFiles();
            if (files != null && countCheckedItems(files) > 0) {
                total += 1;
            }
        }

        return total;
    }

    /**
     * Get checked total size
     *
     * @param files FileModule[]
     * @return size
     */
    public long sumCheckedSize(List<FileModule> files) {
        // Adds the real size of files that are both checked and in sort mode 2, and writes that
        // size into each such file's checkedSize. Every other file's checkedSize is left as it
        // was.
        if (files == null) {
            return 0;
        }

        long sum = 0;
        for (FileModule file : files) {
            if (file == null) {
                continue;
            }
            if (file.isReadOnly() && file.getSortMode() == 2) {
                sum += file.getRealSize();
                file.setCheckedSize(file.getRealSize());
            }
        }

        return sum;
    }

    /**
     * Get checked total size
     *
     * @param files FileModule[]
     * @return size
     */
    public long sumCheckedSizeAndClear(List<FileModule> files) {
        // Like sumCheckedSize but with no sort-mode test: every checked file adds its real size
        // and gets that size written into checkedSize. Unchecked files and their checkedSize are
        // left unchanged.
        if (files == null) {
            return 0;
        }

        long sum = 0;
        for (FileModule file : files) {
            if (file == null) {
                continue;
            }
            if (file.isReadOnly()) {
                sum += file.getRealSize();
                file.setCheckedSize(file.getRealSize());
            }
        }

        return sum;
    }

    /**
     * Get checked total size
     *
     * @param moduleType module type
     * @return size
     */
    public long sumModuleCheckedSize(int moduleType) {
        // Totals checked files of every sort mode through sumCheckedSizeAndClear;
        // sumModuleSelectedSize below is the version limited to sort mode 2.
        List<ModuleGroup> modules = getModules(moduleType);
        long sum = 0;

        if (modules == null) {
            return sum;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            ArrayList<FileModule> files = module.getFiles();
            if (files != null) {
                sum += sumCheckedSizeAndClear(files);
            }
        }

        return sum;
    }

    /**
     * Get checked total size
     *
     * @param moduleType module type
     * @return size
     */
    public long sumModuleSelectedSize(int moduleType) {
        // Totals only checked sort-mode-2 files through sumCheckedSize. With one checked file in
        // mode 1 and one in mode 2, this returns only the second file's size, while
        // sumModuleCheckedSize returns both.
        List<ModuleGroup> modules = getModules(moduleType);
        long sum = 0;

        if (modules == null) {
            return sum;
        }

        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            ArrayList<FileModule> files = module.getFiles();
            if (files != null) {
                sum += sumCheckedSize(files);
            }
        }

        return sum;
    }

    /**
     * Apply checked files
     *
     * @param moduleType module type
     */
    public void applyCheckedFiles(int moduleType) {
        // A null or empty map from DialogConfig unchecks every file of the category and sets every
        // group's count to 0. Otherwise each key is a group root path, applied in turn, and groups
        // not named in the map keep their current flags and counts.
        DialogConfig config = DialogConfig.getInstance();

        Map<String, List<String>> checkedFileMap = config.getPathList(moduleType);
        if (checkedFileMap != null && !checkedFileMap.isEmpty()) {
            Set<String> paths = checkedFileMap.keySet();
            if (paths == null) {
                setModulesChecked(moduleType, false);
                return;
            }

            Iterator<String> it = paths.iterator();
            while (it.hasNext()) {
                String path = it.next();
                if (path == null) {
                    continue;
                }
                applyCheckedPaths(moduleType, path, checkedFileMap.get(path));
            }
        } else {
            setModulesChecked(moduleType, false);
        }
    }

    /**
     * Apply checked files by path
     *
     * @param moduleType module type
     * @param path file path
     * @param checkedFileList
     */
    public void applyCheckedPaths(int moduleType, final String path, List<String> checkedFileList) {
        // The root path must match exactly; nothing changes when no group has that root or the
        // list is null.
        ModuleGroup module = findModuleByPath(moduleType, path);
        if (module == null || checkedFileList == null) {
            return;
        }

        Set<String> checkedModules = new HashSet<String>(checkedFileList);
        module.setExtensions(checkedModules);
        // The count is the list's size, not the set's size or the number of matching files, so a
        // path listed twice or a path outside this group still adds to it.
        module.setCheckedCount(checkedFileList.size());

        List<FileModule> files = module.getFiles();
        if (files != null) {
            for (FileModule file : files) {
                if (file == null) {
                    continue;
                }

                // Each file becomes checked exactly when its full path is listed, so a previously
                // checked file missing from the list is unchecked.
                boolean isChecked = checkedModules.contains(file.getFullPath());
                file.setReadOnly(isChecked);
            }
        }
    }

    /**
     * Returns the first group whose root path equals path exactly. Returns null for an unset
     * category, a null or empty path, or no match.
     */
    public ModuleGroup findModuleByPath(int moduleType, final String path) {
        List<ModuleGroup> modules = getModules(moduleType);

        if (modules == null || TextUtils.isEmpty(path)) {
            return null;
        }

        for (ModuleGroup module : modules) {
            if (null == module) {
                continue;
            }
            if (path.equals(module.getRootPath())) {
                return module;
            }
        }

        return null;
    }

    /**
     * Get all dirs checked files
     *
     * @param moduleType module type
     * @return map
     */
    public Map<String, List<String>> getCheckedPathMap(int moduleType) {
        // Returns null for an unset category. Otherwise every group with a non-null file list gets
        // an entry keyed by its root path, holding the full paths of its checked files, or an
        // empty list when none are checked.
        List<ModuleGroup> modules = getModules(moduleType);
        if (modules == null) {
            return null;
        }

        Map<String, List<String>> mapOfCheckedFiles = new HashMap<String, List<String>>();

        BackupLog.logDebug(TAG, "MediaModule getAllDirsCheckedFiles size:", modules.size());

        List<String> selectDocList = new ArrayList<String>();
        for (ModuleGroup module : modules) {
            if (module == null) {
                continue;
            }

            if (module.getFiles() != null) {
                Set<String> checkedModules = collectCheckedNames(module.getFiles());
                // The group's extensions are refreshed from the current flags before the list is
                // built from getExtensions.
                module.setExtensions(checkedModules);

                // use a list instead of set
                List<String> list = new ArrayList<String>(module.getExtensions());
                // Groups that share a root path overwrite each other, and only the last group's
                // list remains.
                mapOfCheckedFiles.put(module.getRootPath(), list);

                // process special doc module
                if (moduleType == 506 && checkedModules != null && checkedModules.size() > 0) {
                    // Under code 506, only groups with at least one checked file add their type,
                    // as a decimal string, to the selection.
                    selectDocList.add("" + module.getModuleType());
                }
            }
        }

        // process special doc module
        if (moduleType == 506) {
            // Runs even when no group had checked files, and in that case passes an empty list.
            DataSelectUtil.setSelectedDocTypes(selectDocList);
        }

        return mapOfCheckedFiles;
    }

    /**
     * Collect checked names
     *
     * @param files list of file module
     * @return set
     */
    public Set<String> collectCheckedNames(List<FileModule> files) {
        // Collects the full paths of checked files. Duplicate paths collapse in the set, and null
        // is returned only for a null list.
        if (files == null) {
            return null;
        }

        Set<String> checkedModules = new HashSet<String>();
        for (FileModule file : files) {
            if (file == null) {
                continue;
            }

            if (file.isReadOnly()) {
                checkedModules.add(file.getFullPath());
            }
        }

        return checkedModules;
    }

    /**
     * Releas modules
     */
    public void releaseModules() {
        // clear() empties the list object itself, so a caller still holding a list passed to
        // setModules sees it emptied. The slot is then set to null, so later queries return 0 or
        // null.
        if (firstModules != null) {
            firstModules.clear();
            firstModules = null;
        }

        if (secondModules != null) {
            secondModules.clear();
            secondModules = null;
        }

        if (thirdModules != null) {
            thirdModules.clear();
            thirdModules = null;
        }

        if (fourthModules != null) {
            fourthModules.clear();
            fourthModules = null;
        }

        if (fifthModules != null) {
            fifthModules.clear();
            fifthModules = null;
        }

        if (sixthModules != null) {
            sixthModules.clear();
            sixthModules = null;
        }

        if (seventhModules != null) {
            seventhModules.clear();
            seventhModules = null;
        }

        if (eighthModules != null) {
            eighthModules.clear();
            eighthModules = null;
        }
    }

    /**
     * Set all modules checked
     *
     * @param moduleType module type
     * @param isChecked true is check all
     */
    public void setModulesChecked(int moduleType, boolean isChecked) {
        // Writes the flag on every file of every group, then sets the count. When checking, the
        // count is taken from the flags, so null entries are excluded; when unchecking, it is 0.
        List<ModuleGroup> modules = getModules(moduleType);

        if (modules == null) {
            return;
        }

        for (ModuleGroup module : modules) {
            BackupLog.logDebug(TAG, "MediaModule setAllModulesChecked SecondLevelModule:", module);
            if (module == null) {
                continue;
            }

            ArrayList<FileModule> files = module.getFiles();
            setItemsChecked(files, isChecked);

            if (isChecked) {
                module.setCheckedCount(countCheckedItems(module.getFiles()));
            } else {
                module.setCheckedCount(0);
            }
        }
    }

    /**
     * Set all modules checked by path
     *
     * @param moduleType module type
     * @param paths path array
     */
    public void setModulesCheckedByPath(int moduleType, final String[] paths) {
        // Entries in paths are parent directories of group roots, matched as in sumSizeByPaths. A
        // listed group has all its files checked and its count recomputed. Any other group only
        // has its count set to 0, and its file flags stay as they were.
        List<String> notSelectedPaths = ArrayUtils.toList(paths);
        List<ModuleGroup> modules = getModules(moduleType);

        if (modules == null) {
            return;
        }

        List<String> selectedDocs = null;
        if (moduleType == 506) {
            // For 506, the stored doc-type selection limits which groups are touched; a null
            // selection applies no limit.
            String[] nowDocTypeArray = DataSelectUtil.getSelectDocTypes(
                HwBackupBaseApplication.getInstance());
            selectedDocs = ArrayUtils.toList(nowDocTypeArray);
        }

        for (ModuleGroup module : modules) {
            if (null == module) {
                continue;
            }

            // for doc modules, leave untouched those whose type is not among the selected doc types
            if (moduleType == 506) {
                String key = "" + module.getModuleType();
                if (selectedDocs != null && !selectedDocs.contains(key)) {
                    continue;
                }
            }

            boolean isChecked = false;

            String rootPath = module.getRootPath();
            if (rootPath != null) {
                int index = rootPath.lastIndexOf("/");
                String path = (index > 0) ? rootPath.substring(0, index) : null;

                // if path list have contained the parent path, we set the module checked
                if (null != notSelectedPaths && notSelectedPaths.contains(path)) {
                    isChecked = true;
                    setItemsChecked(module.getFiles(), true);
                }
            }

            if (isChecked) {
                module.setCheckedCount(countCheckedItems(module.getFiles()));
            } else {
                module.setCheckedCount(0);
            }
        }
    }

    /**
     * Set all modules checked or unchecked
     *
     * @param files list of fileModules
     * @param isChecked Whether selected
     */
    public void setItemsChecked(List<FileModule> files, boolean isChecked) {
        if (files == null) {
            return;
        }

        for (FileModule file : files) {
            if (file == null) {
                continue;
            }
            file.setReadOnly(isChecked);
        }
    }

    /**
     * Set All module checked
     *
     * @param module firstModule
     */
    public void checkModule(ModuleGroup module) {
        if (module == null) {
            return;
        }

        setItemsChecked(module.getFiles(), true);
        // The count is the raw list size, so null entries are included: [a, null, b] gives 3,
        // while setModulesChecked would give 2.
        module.setCheckedCount(module.getFiles() == null ? 0 : module.getFiles().size());
    }

    /**
     * Set All module UnCheck
     *
     * @param module firstModule
     */
    public void uncheckModule(ModuleGroup module) {
        if (module == null) {
            BackupLog.logInfo(TAG, "setModuleUnchecked parameter is null.");
            return;
        }

        uncheckAll(module.getFiles());
        module.setCheckedCount(0);
    }

    /**
     * Same effect as setItemsChecked(files, false).
     */
    public void uncheckAll(List<FileModule> files) {
        if (files == null) {
            return;
        }

        for (FileModule file : files) {
            if (file == null) {
                continue;
            }

            file.setReadOnly(false);
        }
    }

    /**
     * Set All module checked or unchecked
     *
     * @param module firstModules
     * @param isChecked Whether selected
     */
    public void setModuleChecked(ModuleGroup module, boolean isChecked) {
        if (isChecked) {
            checkModule(module);
        } else {
            uncheckModule(module);
        }
    }

    /**
     * Delete the "media" directory next to the given path
     *
     * @param path file path
     */
    public void deleteAllMediaData(final String path) {
        // Splits at the last separator, so "/s/backup/file.db" targets "/s/backup/media". A path
        // with no separator is ignored, and "/file" gives an empty parent and targets "/media".
        BackupLog.logInfo(TAG, "deleteAllMediaDataNew, path = ", path);
        if (path == null) {
            return;
        }

        final int index = path.lastIndexOf(File.separatorChar);
        if (index == -1) {
            return;
        }

        final String OTHER_MEDIA = "media";
        String parentPath = path.substring(0, index);
        String mediaPath = parentPath.concat("/" + OTHER_MEDIA);
        BackupLog.logInfo(TAG, "deleteAllMediaDataNew, mediaPath = ", mediaPath);
        File mediaFile = new File(mediaPath);
        deleteMediaFile(mediaFile);
    }

    public final void deleteMediaFile(File mediaFile) {
        if (mediaFile == null) {
            return;
        }
        BackupLog.logDebug(TAG, "deleteMediaFileDir start.");

        // Directories are handled recursively through deleteDirContents. A missing path is only
        // logged, and a failed delete is logged and skipped, so removal can be partial with no
        // error reported to the caller.
        if (mediaFile.exists()) {
            if (mediaFile.isFile()) {
                if (!mediaFile.delete()) {
                    BackupLog.logError(TAG, "deleteMediaFileDir, delete failed. path = ",
                                       mediaFile.getPath());
                }
            } else if (mediaFile.isDirectory()) {
                deleteDirContents(mediaFile);
            } else {
                BackupLog.logDebug(TAG, "can not happen");
            }
        } else {
            BackupLog.logInfo(TAG, "deleteMediaFileDir, file not exist. path = ",
                              mediaFile.getPath());
        }

        BackupLog.logDebug(TAG, "deleteMediaFileDir end.");
    }

    public final void deleteDirContents(File mediaFile) {
        // listFiles returns null on an I/O error or for a non-directory. In that case neither the
        // children nor the directory itself are removed, and nothing is logged.
        File[] files = mediaFile.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteMediaFile(file);
            }
            // Children are deleted first because File.delete only removes empty directories.
            if (!mediaFile.delete()) {
                BackupLog.logError(TAG, "deleteMediaFileDir, delete failed. path = ",
                                   mediaFile.getPath());
            }
        }
    }
}
