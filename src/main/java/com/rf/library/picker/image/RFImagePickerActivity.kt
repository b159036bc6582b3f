/*
 * Lets the user pick device images, either from a grid of MediaStore photos grouped into albums or
 * as a single camera or gallery result, and returns their paths to the caller. onCreate reads the
 * selection limit, wires the buttons and, once storage permission is available, loads the images.
 * The album spinner chooses which list backs a new PhotoAdapter, whose taps come back through
 * onPhotoSelected to maintain selectedPhotos. Rebuilding the adapter always clears the selection,
 * and every result goes through returnSelectedPhotos, which finishes the activity.
 */
package com.rf.library.picker.image

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.locale.R
import app.locale.util.PermissionUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Vector

class RFImagePickerActivity : AppCompatActivity(), PhotoAdapter.OnPhotoSelectedListener {
    lateinit var selectButton: Button
    lateinit var backButton: ImageButton
    lateinit var recyclerView: RecyclerView
    lateinit var albumButton: Button
    lateinit var albumList: Spinner
    lateinit var adapter: PhotoAdapter

    lateinit var cameraButton: FloatingActionButton
    lateinit var galleryButton: FloatingActionButton

    /**
     * Filled by loadAlbums with every image, newest first, while albums holds the same items
     * grouped by bucket name.
     */
    val allPhotos = Vector<ImageItem>()
    val albums = Vector<ImageGroup>()

    private val logTag = "RFImagePickerActivity"

    var selectedPhotos = ArrayList<ImageItem>()
    /**
     * Read from the EXTRA_NUMBER_OF_IMAGE extra in onCreate, defaulting to 1; a value of 1 makes
     * onPhotoSelected return on the first tap.
     */
    private var maxImageCount: Int = 1

    companion object {
        private const val RESULT_CODE = 1011
        private const val NUMBER_OF_IMAGE_EXTRA = "EXTRA_NUMBER_OF_IMAGE"
        private const val LIST_OF_IMAGE_EXTRA = "EXTRA_LIST_OF_IMAGE"
    }

    override fun onPhotoSelected(photo: ImageItem) {
        // Single mode: no toggling or counting; the tapped photo is returned and the activity
        // finishes right away.
        if (maxImageCount == 1) {
            selectedPhotos.add(photo)
            returnSelectedPhotos(selectedPhotos)
        } else {
            // Multi mode flips the flag first, then makes selectedPhotos agree with it.
            photo.isSelected = !photo.isSelected

            if (!photo.isSelected) {
                for (item in selectedPhotos) {
                    // Photos are matched by their MediaStore _ID, so a different ImageItem for
                    // the same image also matches.
                    if (item.mediaId == photo.mediaId) {
                        selectedPhotos.remove(item)
                        // Leaving the loop right after remove is required, because iterating on
                        // after changing the list would throw ConcurrentModificationException.
                        break
                    }
                }
            } else {
                if (selectedPhotos.size < maxImageCount) {
                    selectedPhotos.add(photo)
                } else {
                    // At the limit the flip is undone: with a limit of 3 and 3 photos chosen,
                    // tapping a fourth sets it selected, then back to false, and the list keeps
                    // its 3 entries.
                    photo.isSelected = false
                }
            }

            // Redraws the grid so it shows the new flags, then relabels the select button with the
            // count.
            adapter.notifyDataSetChanged()
            updateSelectButton()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A gallery or camera result replaces any grid selection with that single image, whose
        // path is the URI string, and returns at once regardless of maxImageCount; a null URI
        // leaves the picker open.
        if (requestCode == GalleryPicker.getRequestCode()) {
            val uri = GalleryPicker.getImageUri(requestCode, resultCode, data)
            if (uri != null) {
                val item = ImageItem()
                item.path = uri.toString()
                selectedPhotos = ArrayList()
                selectedPhotos.add(item)
                returnSelectedPhotos(selectedPhotos)
            }
        } else if (requestCode == CameraPicker.getRequestCode()) {
            val uri = CameraPicker.getImageUri(requestCode, resultCode, data)
            if (uri != null) {
                val item = ImageItem()
                item.path = uri.toString()
                selectedPhotos = ArrayList()
                selectedPhotos.add(item)
                returnSelectedPhotos(selectedPhotos)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rfimage_picker)

        maxImageCount = intent.getIntExtra(NUMBER_OF_IMAGE_EXTRA, 1)
        recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        PhotoAdapter.setupGrid(recyclerView, this)

        backButton = findViewById<View>(R.id.back_btn) as ImageButton
        backButton.setOnClickListener {
            finish()
        }

        selectButton = findViewById<View>(R.id.select_btn) as Button
        selectButton.setOnClickListener {
            returnSelectedPhotos(selectedPhotos)
        }

        albumButton = findViewById<View>(R.id.album_btn) as Button
        albumButton.setOnClickListener {
            // Opens the spinner from the button; albumList is assigned below, which works because
            // this lambda only runs on a later click.
            albumList.performClick()
        }

        albumList = findViewById<View>(R.id.album_list) as Spinner
        albumList.onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first spinner entry is "All photo"; the albums follow it
                val albumIndex = position - 1
                if (albumIndex < 0) {
                    albumButton.text = "All photo"
                    initAdapter(allPhotos)
                } else {
                    val album: ImageGroup = albums[albumIndex]
                    albumButton.text = album.title
                    initAdapter(album.items)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        cameraButton = findViewById<View>(R.id.camera_btn) as FloatingActionButton
        cameraButton.setOnClickListener {
            // Opens the camera only when requestCameraPermission returns true; otherwise
            // onRequestPermissionsResult opens it once the camera request is granted.
            if (PermissionUtils.requestCameraPermission(this@RFImagePickerActivity)) {
                CameraPicker.openCamera(this@RFImagePickerActivity)
            }
        }

        galleryButton = findViewById<View>(R.id.gallery_btn) as FloatingActionButton
        galleryButton.setOnClickListener {
            GalleryPicker.openGallery(this@RFImagePickerActivity)
        }

        // Same pattern for storage: the albums load now, or after the grant arrives in
        // onRequestPermissionsResult.
        if (PermissionUtils.requestStoragePermission(this@RFImagePickerActivity)) {
            initAlbumSpinner()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (PermissionUtils.isGranted(this, grantResults)) {
            when (requestCode) {
                PermissionUtils.getStorageRequestCode() -> {
                    initAlbumSpinner()
                }

                PermissionUtils.getCameraRequestCode() -> {
                    CameraPicker.openCamera(this)
                }
            }
        }
    }

    /**
     * Queries all external images with their bucket name, file path and _ID, newest _ID first, and
     * appends each one to allPhotos and to the album for its bucket. It returns the albums field
     * itself when rows exist and a new empty Vector otherwise, closing the cursor on both paths.
     */
    fun loadAlbums(): Vector<ImageGroup> {
        val albumNames = Vector<String>()
        val projection = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID)
        val orderBy = MediaStore.Images.Media._ID
        val cursor: Cursor? = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "$orderBy DESC")
        if (cursor != null && cursor.count > 0) {
            Log.i(logTag, " query count=${cursor.count}")

            if (cursor.moveToFirst()) {
                val bucketColumn: Int = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val imageColumn: Int = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
                val idColumn: Int = cursor.getColumnIndex(MediaStore.Images.Media._ID)

                do {
                    // An image at the storage root has no bucket name.
                    val bucket: String = cursor.getString(bucketColumn) ?: ""
                    val filePath: String = cursor.getString(imageColumn)
                    val id: String = cursor.getString(idColumn)

                    val imageItem = ImageItem()
                    imageItem.setTag(bucket)
                    // Media store paths get a file: prefix, while camera and gallery results keep
                    // their URI string form.
                    imageItem.path = "file:$filePath"
                    imageItem.mediaId = id.toInt()

                    allPhotos.add(imageItem)

                    // Group photos into albums by bucket name
                    if (albumNames.contains(bucket)) {
                        for (alb in albums) {
                            if (alb.title == bucket) {
                                alb.items.add(imageItem)
                                Log.i(logTag, "A photo was added to album => $bucket")
                                break
                            }
                        }
                    } else {
                        val album = ImageGroup()
                        Log.i(logTag, "A new album was created => $bucket")
                        // Because rows arrive newest first, a new album takes the _ID and path of
                        // its newest image.
                        album.setIndex(imageItem.mediaId)
                        album.title = bucket
                        album.setName(imageItem.path)

                        album.items.add(imageItem)
                        Log.i(logTag, "A photo was added to album => $bucket")

                        albums.add(album)
                        albumNames.add(bucket)
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
            return albums
        }
        cursor?.close()
        return Vector()
    }

    /**
     * Clears each selected photo's flag before dropping the list, so the redrawn grid shows no
     * checks and the button reads Select.
     */
    fun clearSelection() {
        for (photo in selectedPhotos) {
            photo.isSelected = false
        }

        selectedPhotos = ArrayList()
        adapter.notifyDataSetChanged()
        updateSelectButton()
    }

    fun initAlbumSpinner() {

        val loadedAlbums = loadAlbums()
        if (loadedAlbums.size > 0) {
            initAdapter(allPhotos)

            val dataset = ArrayList<String>()
            // Entry order must match onItemSelected: index 0 is the all-photos entry, and album i
            // sits at i + 1.
            dataset.add("All photo")
            for (album in albums) {
                dataset.add(album.title)
            }

            val albumAdapter = ArrayAdapter<String>(this, R.layout.spinner_list_white, dataset)
            albumAdapter.setDropDownViewResource(R.layout.spinner_list_white)
            albumList.adapter = albumAdapter
        }
    }

    fun updateSelectButton() {
        if (selectedPhotos.size == 0) {
            selectButton.text = "Select"
        } else {
            selectButton.text = "Select (${selectedPhotos.size})"
        }
    }

    /**
     * Sends only the path strings, in selection order, under EXTRA_LIST_OF_IMAGE with the custom
     * RESULT_CODE instead of RESULT_OK, then finishes. An empty list is sent if Select is pressed
     * with nothing chosen.
     */
    fun returnSelectedPhotos(photos: ArrayList<ImageItem>) {
        val returnIntent = Intent()
        val result = ArrayList(photos.map { item ->
            Log.d("yy", item.path)
            item.path
        })

        returnIntent.putStringArrayListExtra(LIST_OF_IMAGE_EXTRA, result)
        setResult(RESULT_CODE, returnIntent)
        finish()
    }

    /**
     * Builds a fresh PhotoAdapter for the chosen list and points its callbacks at this activity.
     * clearSelection must come after the assignment, because it calls notifyDataSetChanged on
     * adapter, which is lateinit until the first call here.
     */
    fun initAdapter(photos: Vector<ImageItem>) {
        adapter = PhotoAdapter(this@RFImagePickerActivity, photos)
        adapter.attachTo(recyclerView)
        adapter.notifyDataSetChanged()
        adapter.listener = this@RFImagePickerActivity

        clearSelection()
    }
}
