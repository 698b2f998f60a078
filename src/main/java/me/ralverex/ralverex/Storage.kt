/*
 * File helpers that copy single files, copy directory trees and empty directories, with file
 * access going through Sentry-instrumented streams. Each method catches its own exceptions and
 * logs them through LogUtils, so the only failure signal a caller gets is copyFile's Boolean.
 * copyDirectory recurses on itself and hands each plain file to copyFile, ignoring that result.
 */
package me.ralverex.ralverex

import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import me.ralverex.ralverex.utils.LogUtils
import me.ralverex.ralverex.utils.StreamUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

class Storage {

    fun copyFile(source: File, dest: File) : Boolean {
        var from: FileChannel? = null
        var to: FileChannel? = null
        try {
            // The streams are wrapped by the Sentry factories so their file I/O is recorded, and
            // the copy then works on their channels.
            from = SentryFileInputStream.Factory.create(FileInputStream(source), source).channel
            to = SentryFileOutputStream.Factory.create(FileOutputStream(dest), dest).channel
            // The whole source length is transferred, starting at position 0 of the destination.
            to.transferFrom(from, 0, from.size())
            return true
        } catch (e: Exception) {
            LogUtils.logError("Storage", e, "copyFile", source.path, dest.path)
            return false
        } finally {
            // Closing in finally runs after both success and failure, and either channel may still
            // be null if opening failed.
            StreamUtils.closeQuietly(from)
            StreamUtils.closeQuietly(to)
        }
    }

    fun copyDirectory(source: File, dest: File) {
        try {
            if (source.isDirectory) {
                dest.mkdirs()
                // list() returns null for an unreadable directory, and the resulting exception is
                // caught below, which skips this whole subtree.
                for (fileName in source.list()) {
                    val newSource = File(source, fileName)
                    val newDest = File(dest, fileName)
                    // Each recursive call has its own try, so a failing entry is logged and its
                    // siblings are still copied.
                    copyDirectory(newSource, newDest)
                }
            } else {
                copyFile(source, dest)
            }
        } catch (e: Exception) {
            LogUtils.logError("Storage", e, "copyDirectory", source.path)
        }
    }

    fun clearDirectory(directory: File) {
        try {
            if (directory.isDirectory) {
                for (fileName in directory.list()) {
                    val file = File(directory, fileName)
                    // Subdirectories are emptied first because delete fails on a non-empty
                    // directory. The top directory itself is never deleted.
                    if (file.isDirectory) {
                        clearDirectory(file)
                    }
                    file.delete()
                }
            }
        } catch (e: Exception) {
            LogUtils.logError("Storage", e, "clearDirectory", directory.path)
        }
    }

    companion object {
        private val MESSAGE_IMAGE_DRAFT = "images${File.separator}message_image_draft"
        private val MESSAGE_IMAGE = "images${File.separator}message_image"
    }
}
