/*
 * Sets up a throwaway Java project in the Eclipse workspace for tests, then writes source units
 * into it and reads their files back. The constructor must run first, since both other methods go
 * through the project it builds; contents reads the disk, not editor buffers.
 */
package com.bea.workshop.common.ast;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * A Java project in the test runtime's workspace, with a source folder "src" and the running JRE
 * as its library, at Java 8 source level.
 */
class WorkspaceProject {

	/**
	 * Handle to the project the constructor builds; unit resolves the "src" folder through it.
	 */
	final IJavaProject _javaProject;

	WorkspaceProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Deleting with content means each run starts from an empty project of this name.
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		// The Java nature is set before JavaCore.create.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		_javaProject = JavaCore.create(project);
		_javaProject.setRawClasspath(new IClasspathEntry[] {
				JavaCore.newSourceEntry(src.getFullPath()),
				JavaCore.newLibraryEntry(new Path(System.getProperty("java.home") + "/lib/jrt-fs.jar"), null, null) },
				project.getFolder("bin").getFullPath(), null);
		// Only project-specific options are read; setComplianceOptions edits this map to 1.8,
		// which is then stored back.
		Map<String, String> options = _javaProject.getOptions(false);
		JavaCore.setComplianceOptions(JavaCore.VERSION_1_8, options);
		_javaProject.setOptions(options);
	}

	/** Creates, or replaces, the unit of the given name in the package. */
	ICompilationUnit unit(String pkg, String name, String source) throws CoreException {
		// Both force flags are true, so an existing package is reused and an existing unit is
		// overwritten.
		return _javaProject.getPackageFragmentRoot(_javaProject.getProject().getFolder("src"))
				.createPackageFragment(pkg, true, null).createCompilationUnit(name, source, true, null);
	}

	/** The unit's file as it is on disk. */
	static String contents(ICompilationUnit unit) throws IOException {
		// Bytes are decoded as UTF-8.
		return new String(Files.readAllBytes(unit.getResource().getLocation().toFile().toPath()), "UTF-8");
	}
}
