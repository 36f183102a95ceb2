// Stand-in for CameraX (androidx.camera.core), which the registries do not serve: a use case that
// ProcessCameraProvider binds to the stand-in front camera (stubs/stubs/FrontCamera.kt).
package androidx.camera.core

abstract class UseCase
