/*
 * Stores and reloads a scan result under the Maven build directory, and writes text files beside
 * it. The constructor creates the build directory and its querytranslator subdirectory if needed,
 * so the other methods assume both exist. serialize replaces querytranslator/output.ser with a
 * Java-serialized ResultVO, deserialize reads it back, and textOutput writes a named text file
 * into the same directory.
 */
package net.sf.alrevan.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.sf.alrevan.model.ResultVO;

import org.apache.maven.project.MavenProject;

public final class Serializer {
    private final File resultFile;
    private final File outputDir;

    public Serializer(MavenProject project) throws IOException {
        File buildDir = new File(project.getBuild().getDirectory());
        if (!buildDir.exists()){
            // mkdir creates only one level, so the build directory's parent must already exist or
            // construction fails with IOException.
            if (!buildDir.mkdir()){
                throw new IOException("Failed to create build dir at " + buildDir.getAbsolutePath());
            }
        }
        this.resultFile = new File(project.getBuild().getDirectory() + "/querytranslator/output.ser");
        this.outputDir = new File(project.getBuild().getDirectory() + "/querytranslator/");
        if (!this.outputDir.exists()){
            if (!this.outputDir.mkdir()){
                throw new IOException("Failed to create the output directory in " + this.outputDir.getAbsolutePath());
            }
        }
    }

    /**
     * Deletes the old file and creates an empty one before writing; a failure at either step
     * raises IOException. If writeObject fails, for example because something in the result is not
     * Serializable, the file is left empty or partial.
     */
    public void serialize(ResultVO result) throws IOException{
        if (resultFile.exists()){
            if (!resultFile.delete()){
                throw new IOException("Failed to delete old report at " + resultFile.getAbsolutePath());
            }
        }
        if (!resultFile.createNewFile()){
            throw new IOException("Failed to create report file at " + resultFile.getAbsolutePath());
        }
        FileOutputStream fos = new FileOutputStream(resultFile);
        try {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(result);
            out.close();
        } finally {
            // Closes the file stream also when writing fails; a second close does nothing.
            fos.close();
        }
    }

    /**
     * Returns null when no result was saved, so callers must treat null as "no earlier run".
     * Throws ClassNotFoundException if a stored class is not on the classpath, and
     * ClassCastException if the stored object is not a ResultVO.
     */
    public ResultVO deserialize() throws IOException, ClassNotFoundException{
        if (!resultFile.exists()){
            return null;
        }
        FileInputStream fis = new FileInputStream(resultFile);
        Object o;
        try {
            ObjectInputStream in = new ObjectInputStream(fis);
            o = in.readObject();
            in.close();
        } finally {
            fis.close();
        }
        return (ResultVO) o;
    }

    /**
     * Overwrites any existing file of that name and writes with the platform's default charset.
     */
    public void textOutput(String fileName, String stringOutput) throws IOException{
        File outputFile = new File(outputDir.getAbsolutePath() + "/" + fileName);
        FileWriter writer = new FileWriter(outputFile);
        writer.write(stringOutput);
        writer.flush();
        writer.close();
    }

}
