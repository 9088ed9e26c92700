/*
 * Scans device storage for reclaimable files, sorts them into six fixed groups, publishes progress
 * and results through LiveData, and passes the groups to CleanManager for deletion. startScan
 * blocks a second concurrent scan, rebuilds the groups, and then runs scanGarbage on the IO
 * dispatcher. scanGarbage sizes app-cache, ad and residue paths loaded from AppDatabase, and walks
 * each existing external storage root to collect junk, APK and large files. The walk keeps shared
 * mutable state (currentFolder, pendingFolders, bigFolders) across recursive calls, so
 * scanDirectory, enterFolder and classifyFile depend on running in one traversal order. reset
 * clears everything so another scan can start.
 */
package com.poc.cleansdk

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.poc.cleansdk.utils.ExternalStorage
import com.poc.cleansdk.utils.FileUtils
import com.poc.cleansdk.boost.CleanManager
import com.poc.cleansdk.boost.FileComparator
import com.poc.cleansdk.boost.GarbageGroup
import com.poc.cleansdk.boost.GarbageItemBean
import com.poc.cleansdk.boost.ItemBean
import com.poc.cleansdk.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

internal class GarbageCleanModel : ViewModel() {
    /**
     * Holds the same list instance as categories, so every post republishes that one mutable list.
     */
    val categoriesLive = MutableLiveData<MutableList<GarbageGroup>>()
    private val resultLive = MutableLiveData<Pair<List<GarbageGroup>, Int>?>()
    val appCacheLive = MutableLiveData<MutableList<GarbageItemBean>>()
    val adLive = MutableLiveData<MutableList<GarbageItemBean>>()
    val residueLive = MutableLiveData<MutableList<GarbageItemBean>>()
    val scanPath = MutableLiveData<String?>()
    /**
     * Fixed order relied on by scanGarbage by index: 0 app cache, 1 ad, 2 junk, 3 residue, 4 APK,
     * 5 large files.
     */
    val categories = ArrayList<GarbageGroup>()
    private val progressLive = MutableLiveData<Float>()
    private val sizeTextLive = MutableLiveData<String?>()
    val cleanedLive = MutableLiveData<Boolean>()
    /**
     * Set by startScan and cleared on the main thread when scanGarbage finishes, so repeated
     * startScan calls during a scan do nothing.
     */
    private var scanStarted = false
    private var cleaning = false
    /**
     * Prefix prepended to the relative paths stored in the database records.
     */
    val externalPath = Environment.getExternalStorageDirectory().path
    val junkItems = ArrayList<GarbageItemBean>()
    val apkItems = ArrayList<GarbageItemBean>()
    val largeFileItems = ArrayList<GarbageItemBean>()
    private val bigFolders = ArrayList<ItemBean>()
    private val pendingFolders = ArrayList<ItemBean>()
    private var firstLevelPath: String? = null
    private var fileComparator = FileComparator()
    /**
     * Folder whose size is being accumulated during the walk; its title holds the full path used
     * as the prefix test in classifyFile and flushPendingFolders.
     */
    private var currentFolder = ItemBean()

    // When includeUnselected is false, only selected items are counted.
    fun totalSize(includeUnselected: Boolean): Long {
        var total = 0L
        for (group in categories) {
            val list = group.items ?: continue
            for (item in list) {
                if (!includeUnselected && !item.isSelected) continue
                total += item.size
            }
        }
        return total
    }

    private fun sumSize(items: ArrayList<GarbageItemBean>): Long =
        if (items.isEmpty()) 0L else items.sumOf { it.size }

    /**
     * Runs app cache, then ads, then the filesystem walk, then residue, posting each path to
     * scanPath even when it is dropped so the UI shows progress.
     */
    private fun scanGarbage() {
        viewModelScope.launch(Dispatchers.IO) {
            val residue = AppDatabase.instance.residueDataDao().loadResidueDataBeans()
            val appCache = AppDatabase.instance.appCacheDataDao().loadAppCacheDataBeans()
            val ad = AppDatabase.instance.adDataDao().loadAdDataBeans()
            val appCacheRawItems = ArrayList<GarbageItemBean>()
            val appCacheItems = ArrayList<GarbageItemBean>()
            val adRawItems = ArrayList<GarbageItemBean>()
            val adItems = ArrayList<GarbageItemBean>()
            val residueRawItems = ArrayList<GarbageItemBean>()
            val residueItems = ArrayList<GarbageItemBean>()

            var totalApp = 0L
            for (item in appCache) {
                // Mutates the database bean in place, so it carries the absolute path afterwards.
                item.path = externalPath + item.path
                val size = FileUtils.getSize(item.path)
                // Only entries with a positive size become items, so absent or empty paths are
                // skipped.
                if (size > 0) {
                    // App cache items start unselected while ad and residue items start selected,
                    // which decides what totalSize(false) counts.
                    val itemBean = GarbageItemBean(categories[0].type, item.packageName, size, false, item.path)
                    appCacheRawItems.add(itemBean)
                    appCacheItems.add(itemBean)
                    totalApp += size
                }
                scanPath.postValue(item.path)
            }
            categories[0].size = totalApp
            categories[0].selected = false
            categories[0].items = appCacheRawItems
            categoriesLive.postValue(categories)
            appCacheLive.postValue(appCacheRawItems)

            var totalAd = 0L
            for (item in ad) {
                item.path = externalPath + item.path
                val size = FileUtils.getSize(item.path)
                if (size > 0) {
                    totalAd += size
                    val garbageItemBean = GarbageItemBean(categories[1].type, item.adName, size, true, item.path)
                    adRawItems.add(garbageItemBean)
                    adItems.add(garbageItemBean)
                }
                scanPath.postValue(item.path)
            }
            categories[1].size = totalAd
            categories[1].selected = true
            categories[1].items = adRawItems
            categoriesLive.postValue(categories)
            adLive.postValue(adRawItems)
            // Runs synchronously inside this coroutine and fills junkItems, apkItems and
            // largeFileItems before they are read below.
            scanExternalPaths()

            var totalResidue = 0L
            for (item in residue) {
                item.path = externalPath + item.path
                val size = FileUtils.getSize(item.path)
                if (size > 0) {
                    totalResidue += size
                    val garbageItemBean = GarbageItemBean(categories[3].type, item.packageName, size, true, item.path)
                    residueRawItems.add(garbageItemBean)
                    residueItems.add(garbageItemBean)
                }
                scanPath.postValue(item.path)
            }
            categories[2].size = sumSize(junkItems)
            categories[2].items = junkItems
            categories[2].selected = true
            categories[3].size = totalResidue
            categories[3].selected = true
            categories[3].items = residueRawItems
            categories[4].size = sumSize(apkItems)
            categories[4].items = apkItems
            categories[4].selected = false
            categories[5].size = sumSize(largeFileItems)
            categories[5].items = largeFileItems
            categories[5].selected = false
            // Called after all six groups are filled, so the posted total covers every selected
            // item.
            updateTotalSize()

            // Final values are set on the main thread so scanStarted is cleared together with
            // publishing the finished groups.
            withContext(Dispatchers.Main) {
                scanStarted = false
                categoriesLive.value = categories
                residueLive.value = residueRawItems
                cleanedLive.value = true
            }
        }
    }

    /**
     * Entries that are neither a regular file nor a directory are ignored.
     */
    private fun scanFile(path: String, file: File, level: Int) {
        if (file.isFile) {
            classifyFile(file)
        } else if (file.isDirectory) {
            enterFolder(path, level, file)
        }
    }

    private fun scanExternalPaths() {
        val paths = ExternalStorage.getAllExternalPaths(CleanSdk.context)
        for (path in paths) {
            val dir = File(path)
            if (dir.exists()) {
                scanDirectory(path, dir, 0)
            }
        }
    }

    /**
     * Uses setValue, so it must run on the main thread.
     */
    private fun initCategories(context: Context) {
        categories.clear()
        junkItems.clear()
        apkItems.clear()
        largeFileItems.clear()
        categories.add(GarbageGroup(0))
        categories.add(GarbageGroup(1))
        categories.add(GarbageGroup(2))
        categories.add(GarbageGroup(3))
        categories.add(GarbageGroup(4))
        categories.add(GarbageGroup(5))
        categoriesLive.value = categories
    }

    private fun addJunkFile(file: File) {
        junkItems.add(GarbageItemBean(2, file.name, file.length(), false, file.path))
    }

    /**
     * Matches any path containing LOST.DIR; only its direct children become junk, and returning
     * true makes the caller skip descending into it.
     */
    private fun handleLostDir(file: File): Boolean {
        if (!file.path.contains("LOST.DIR")) {
            return false
        }
        val children = file.listFiles()
        if (!children.isNullOrEmpty()) {
            for (child in children) {
                if (child.exists()) {
                    addJunkFile(child)
                }
            }
        }
        return true
    }

    /**
     * Levels 0 through 4 are listed, so at most five directory levels are read below each root;
     * the result is true on every path.
     */
    private fun scanDirectory(path: String, dir: File, level: Int, skipFirstLevelRegister: Boolean = false): Boolean {
        // Do not descend deeper than five levels
        if (level >= 5) {
            return true
        }
        try {
            // An unreadable directory, where listFiles returns null, ends this branch quietly.
            val children = dir.listFiles() ?: return true
            if (level == 1 && !skipFirstLevelRegister && dir.path != firstLevelPath) {
                firstLevelPath = dir.path
            }
            // Leaving the current folder's subtree triggers a flush before currentFolder is
            // replaced.
            if (!TextUtils.isEmpty(currentFolder.title) && !dir.path.startsWith(currentFolder.title)) {
                flushPendingFolders(dir)
            }
            currentFolder = ItemBean()
            currentFolder.size = 0L
            currentFolder.name = FileUtils.getFolderName(dir.path)
            currentFolder.title = dir.path
            currentFolder.checked = true
            children.sortWith(fileComparator)
            for (child in children) {
                if (skipThumbnails(child)) continue
                if (handleLostDir(child)) continue
                // Passes the same level; enterFolder adds one when it descends.
                scanFile(path, child, level)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Flushes the previous folder, then starts a new currentFolder that scanDirectory replaces
     * again when it lists this folder.
     */
    private fun enterFolder(path: String, level: Int, folder: File) {
        flushPendingFolders(folder)
        val children = folder.listFiles()
        currentFolder = ItemBean().apply {
            title = folder.path
            subtitle = FileUtils.getFolderName(folder.path)
            size = 0L
            checked = true
        }
        // A null listing is not treated as empty and goes on to scanDirectory, which returns at
        // once on null.
        if (children != null && children.isEmpty()) {
            addEmptyFolder(folder)
        } else {
            scanDirectory(path, folder, level + 1)
        }
    }

    private fun addEmptyFolder(folder: File) {
        // Empty folders are the only junk items created selected; size is File.length of the
        // directory entry itself.
        junkItems.add(GarbageItemBean(2, folder.name, folder.length(), true, folder.path))
    }

    /**
     * Checks run in order, so a 20 MB .apk is filed only as an APK; files of 10485760 bytes or
     * more that are not .log, .tmp or .apk become large files.
     */
    private fun classifyFile(file: File) {
        val name = file.name.lowercase(Locale.getDefault())
        when {
            name.endsWith(".log") || name.endsWith(".tmp") -> junkItems.add(GarbageItemBean(2, file.name, file.length(), false, file.path))
            name.endsWith(".apk") -> apkItems.add(GarbageItemBean(4, file.name, file.length(), false, file.path))
            file.length() >= 10 * 1024 * 1024L -> addLargeFile(file)
        }
        // Every file under the current folder adds to its size, whether or not it was classified
        // above.
        if (file.path.startsWith(currentFolder.title)) {
            currentFolder.size += file.length()
        }
    }

    // Records the current folder as a big folder once it exceeds 10 MB and is left, except for DCIM.
    private fun flushPendingFolders(dir: File?) {
        // A current folder over 10 MB is added to bigFolders only when dir lies outside it and its
        // path has no dcim; otherwise pending folders are moved to bigFolders instead.
        if (dir != null && currentFolder.size > 10 * 1024 * 1024L) {
            if (!dir.path.startsWith(currentFolder.title) && !currentFolder.title.lowercase(Locale.getDefault()).contains("dcim")) {
                bigFolders.add(currentFolder)
                pendingFolders.clear()
                return
            }
        }
        bigFolders.addAll(pendingFolders)
        pendingFolders.clear()
    }

    /**
     * The thumbnails folder is always skipped from the walk and is recorded as one large item only
     * when its total size exceeds 10 MB.
     */
    private fun skipThumbnails(file: File): Boolean {
        if (!file.path.endsWith("/DCIM/.thumbnails")) {
            return false
        }
        val size = FileUtils.getSize(file.path)
        if (size > 10 * 1024 * 1024L) {
            addLargeFile(file, size)
        }
        return true
    }

    /**
     * Callers pass a size for directories, where file.length would not give the content total.
     */
    private fun addLargeFile(file: File, size: Long = file.length()) {
        largeFileItems.add(GarbageItemBean(5, file.name, size, false, file.path))
    }

    fun startScan(context: Context) {
        if (scanStarted) {
            return
        }
        scanStarted = true
        initCategories(context)
        scanGarbage()
    }

    /**
     * Reports false at once when there is nothing scanned or a clean is running; the callback runs
     * on the main thread.
     */
    fun clean(all: Boolean, callback: ((Boolean) -> Unit)?) {
        if (categories.isEmpty() || cleaning) {
            callback?.invoke(false)
            return
        }
        cleaning = true
        // GlobalScope lets the deletion outlive this ViewModel, and cleanGarbage gets a copied
        // list so later changes to categories do not affect it.
        GlobalScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                CleanManager.cleanGarbage(ArrayList(categories), all)
            }
            cleaning = false
            callback?.invoke(true)
        }
    }

    /**
     * formatSize returns a pair whose first value feeds progress and second the size text;
     * postValue makes this callable from the IO coroutine.
     */
    fun updateTotalSize() {
        val size = totalSize(false)
        val result = FileUtils.formatSize(size)
        sizeTextLive.postValue(result.second)
        progressLive.postValue(result.first)
    }

    /**
     * The clear calls empty the shared list instances in place, which also empties categories and
     * the scan lists they point to; setValue means this must run on the main thread.
     */
    fun reset() {
        categoriesLive.value?.clear()
        resultLive.value = null
        appCacheLive.value?.clear()
        adLive.value?.clear()
        residueLive.value?.clear()
        scanPath.value = null
        categories.clear()
        progressLive.value = 0.0f
        sizeTextLive.value = null
        cleanedLive.value = false
        cleaning = false
        junkItems.clear()
        apkItems.clear()
        largeFileItems.clear()
        bigFolders.clear()
        pendingFolders.clear()
        firstLevelPath = null
        fileComparator = FileComparator()
        currentFolder = ItemBean()
    }
}
