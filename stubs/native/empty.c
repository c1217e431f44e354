/* Stand-in for a codec or transport library that CameraPreviewInterface loads: nothing in it is called. */
int native_stand_in_empty;
