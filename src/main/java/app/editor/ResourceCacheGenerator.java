/*
 * Looks in the disk cache for an already transformed resource and starts loading it. startNext
 * walks each pair of source key and resource class. For each pair it builds a ResourceKey from the
 * pair plus the helper's size, signature, transformation and options. On a cache hit it collects
 * the model loaders that can read the cached file. It then tries them in order until one gives a
 * fetcher whose data class has a load path, and starts that fetcher with this object as its
 * callback. The indices persist across calls, so a later startNext resumes where the last one
 * stopped.
 */
package app.editor;

import com.bumptech.glide.load.DataSource;

import java.io.File;
import java.util.List;

public class ResourceCacheGenerator implements DataGenerator, Fetcher.DataCallback<Object> {

  public final LoadHelper<?> helper;
  public final DataGenerator.GeneratorCallback callback;

  public int sourceIdIndex;
  public int resourceClassIndex = -1;
  public Key sourceKey;
  public List<ModelLoader<File, ?>> modelLoaders;
  public int modelLoaderIndex;
  public volatile ModelLoader.LoadData<?> loadData;
  public File cacheFile;
  public ResourceKey key;

  public ResourceCacheGenerator(LoadHelper<?> helper, DataGenerator.GeneratorCallback cb) {
    this.helper = helper;
    this.callback = cb;
  }

  @Override
  public boolean startNext() {
    List<Key> sourceIds = helper.getSourceKeys();
    // With no source keys there is nothing to build a cache key from.
    if (sourceIds.isEmpty()) {
      return false;
    }
    List<Class<?>> resourceClasses = helper.getResourceClasses();
    if (resourceClasses.isEmpty()) {
      // An empty resource class list is accepted only when the target is File; for any other
      // target it throws.
      if (File.class.equals(helper.getTargetClass())) {
        return false;
      }
      throw new IllegalStateException(
          "Failed to find any load path from " + helper.getSourceClass() + " to "
              + helper.getTargetClass());
    }

    // Loops until a cache hit supplies loaders that are not used up yet. resourceClassIndex starts
    // at -1, so the first pass uses class 0. With 2 sources and 3 classes, the order is (0,0),
    // (0,1), (0,2), (1,0) and onward, and it returns false after (1,2).
    while (modelLoaders == null || !hasNextModelLoader()) {
      resourceClassIndex++;
      if (resourceClassIndex >= resourceClasses.size()) {
        sourceIdIndex++;
        if (sourceIdIndex >= sourceIds.size()) {
          return false;
        }
        resourceClassIndex = 0;
      }

      Key sourceId = sourceIds.get(sourceIdIndex);
      Class<?> resourceClass = resourceClasses.get(resourceClassIndex);
      Transformation<?> transformation = helper.getTransformation(resourceClass);
      key =
          new ResourceKey(helper.getArrayPool(), sourceId, helper.getSignature(), helper.getWidth(),
              helper.getHeight(), transformation, resourceClass, helper.getOptions());

      // A miss leaves modelLoaders as it was, so the loop moves on to the next pair.
      cacheFile = helper.getDiskCache().get(key);
      if (cacheFile != null) {
        this.sourceKey = sourceId;
        modelLoaders = helper.getModelLoaders(cacheFile);
        modelLoaderIndex = 0;
      }
    }

    // Cleared before trying loaders, so cancel and the callbacks only see the fetcher chosen on
    // this call.
    loadData = null;
    boolean started = false;
    while (!started && hasNextModelLoader()) {
      // Post-increment means a later call starts at the next loader, not the same one.
      ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
      loadData =
          modelLoader.buildLoadData(cacheFile, helper.getWidth(), helper.getHeight(),
              helper.getOptions());
      // Loaders that return null, or whose data type cannot be decoded toward the target, are
      // skipped.
      if (loadData != null && helper.hasLoadPath(loadData.fetcher.getDataClass())) {
        started = true;
        loadData.fetcher.startLoading(helper.getPriority(), this);
      }
    }
    // False once this file's loaders run out with none started; the next call moves on to the next
    // pair.
    return started;
  }

  /**
   * Needs modelLoaders to be non-null; startNext checks that before calling it.
   */
  public final boolean hasNextModelLoader() {
    return modelLoaderIndex < modelLoaders.size();
  }

  @Override
  public void cancel() {
    // A local copy, because the volatile field can be replaced while cancel runs.
    ModelLoader.LoadData<?> local = loadData;
    if (local != null) {
      local.fetcher.cancel();
    }
  }

  @Override
  public void onDataReady(Object data) {
    // Reports the source key as the data's key and passes the ResourceKey as the final argument,
    // tagged as resource disk cache data.
    callback.onFetcherReady(sourceKey, data, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE, key);
  }

  @Override
  public void onLoadFailed(Exception e) {
    callback.onFetcherFailed(key, e, loadData.fetcher, DataSource.RESOURCE_DISK_CACHE);
  }
}
