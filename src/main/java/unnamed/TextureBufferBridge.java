/*
 * Moves float data between a client array and a GL texture in either direction by running a
 * compute shader over a shader storage buffer. Each call picks float or vec4 elements from the
 * texture's internal format and edits the shader source. It then compiles a fresh program,
 * dispatches it, waits with glFinish and deletes the buffer and program. Calls must run on a
 * thread with a current GLES 3.1 context.
 */
package unnamed;

import android.opengl.GLES20;
import android.opengl.GLES31;

import androidx.annotation.NonNull;

import com.fenriro.utils.ComputeUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextureBufferBridge {

	/**
	 * Copies the given floats into the texture through a shader storage buffer and a compute shader.
	 */
	public static void uploadFloatsToTexture(@NonNull TextureParams textureParams,
											 @NonNull float[] input) {
		int nFloats;
		// RGBA32F and RGBA16F textures are treated as vec4 elements, and every other format as
		// single floats.
		boolean isVec4 = textureParams.getInternalFormat() == GLES31.GL_RGBA32F
			|| textureParams.getInternalFormat() == GLES31.GL_RGBA16F;
		if (isVec4) {
			nFloats = 4;
		} else {
			nFloats = 1;
		}

		// The work size is counted in elements, so 4096 floats in an RGBA format make 1024 vec4s.
		ComputeSizes sizes = ComputeUtils.detectComputeSizes(textureParams.getWidth(),
			textureParams.getHeight(),
			(textureParams.getFloatCount() / nFloats));
		String format_texture = "";
		if ( textureParams.getInternalFormat() == GLES31.GL_R32F ){
			format_texture = "";
		} else if ( textureParams.getInternalFormat() == GLES31.GL_RGBA16F ){
			format_texture = "";
		}

		// The buffer element type replaces the format_buffer token in the shader source.
		String format_buffer = "float";
		if ( isVec4 ){
			format_buffer = "vec4";
		}

		String main_source = ComputeUtils.readShader("shaders/utils/test_buffer_2_texture.glsl");
		String paramsUniform = "paramsC";
		main_source = main_source.replace("format_texture", format_texture);
		main_source = main_source.replace("format_buffer", format_buffer);

		String program = ComputeUtils.setupPrecisionAndLayout(main_source, sizes);
		// The float offset is converted to elements before it replaces OUT_OFFSET, so 8 floats in
		// RGBA give 2. Integer division drops any remainder.
		String offset = Integer.toString(textureParams.getFloatOffset() / nFloats);
		program = program.replace("OUT_OFFSET", offset);

		int ourComputeProgram = ShaderUtils.createComputeProgram(program);
		int paramsUniformLocation = GLES31.glGetUniformLocation(ourComputeProgram, paramsUniform);

		// Width and height go into the paramsC ivec4 uniform, with the last two components zero.
		int[] DataDim = {textureParams.getWidth(), textureParams.getHeight(), 0, 0};

		// GL needs direct storage in native byte order. At 4 bytes per float, 1024 floats take
		// 4096 bytes.
		FloatBuffer bufferFloats = ByteBuffer.allocateDirect(4 * input.length).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) bufferFloats.put(input)).rewind();
		int[] bufferId = new int[1];
		GLES31.glGenBuffers(1, bufferId, 0);
		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, bufferId[0]);
		GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, 4 * input.length, bufferFloats, GLES31.GL_STATIC_READ);
		// The generic binding is cleared; the shader reaches the buffer through indexed binding 0
		// below.
		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);

		GLES31.glUseProgram(ourComputeProgram);
		GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 0, bufferId[0]);
		// The texture is bound to image unit 1 as write-only, at level 0 with all layers.
		GLES31.glBindImageTexture(1, textureParams.getTextureId(), 0, true, 0, GLES31.GL_WRITE_ONLY, textureParams.getInternalFormat());
		GLES20.glUniform4iv(paramsUniformLocation, 1, DataDim, 0);
		GLES31.glDispatchCompute(sizes.numGroupsX, sizes.numGroupsY, sizes.numGroupsZ);
		// The barrier and glFinish make the writes complete before the buffer and program are
		// deleted.
		GLES31.glMemoryBarrier(GLES31.GL_ALL_BARRIER_BITS);
		ShaderUtils.checkGlError(" setFloatsToTexture.glDispatchCompute() ");
		GLES31.glFinish();

		// Every call compiles and frees its own program, so repeated calls pay the compile cost
		// each time.
		GLES31.glUseProgram(0);
		int[] deleteBuffers = {bufferId[0]};
		GLES31.glDeleteBuffers(1, deleteBuffers, 0);
		GLES31.glDeleteProgram(ourComputeProgram);
	}

	/**
	 * Reads the texture contents back as floats through a shader storage buffer and a compute shader.
	 */
	public static float[] downloadFloatsFromTexture(@NonNull TextureParams textureParams) {
		int nFloats;
		boolean isVec4 = textureParams.getInternalFormat() == GLES31.GL_RGBA32F
			|| textureParams.getInternalFormat() == GLES31.GL_RGBA16F;
		if (isVec4) {
			nFloats = 4;
		} else {
			nFloats = 1;
		}

		ComputeSizes sizes = ComputeUtils.detectComputeSizes(textureParams.getWidth(),
			textureParams.getHeight(),
			(textureParams.getFloatCount() / nFloats));
		String format_texture = "";
		if ( textureParams.getInternalFormat() == GLES31.GL_R32F ){
			format_texture = "";
		} else if ( textureParams.getInternalFormat() == GLES31.GL_RGBA16F ){
			format_texture = "";
		}

		String format_buffer = "float";
		if ( isVec4 ){
			format_buffer = "vec4";
		}

		// Same setup as the upload, but with the reverse shader and the IN_OFFSET placeholder.
		String main_source = ComputeUtils.readShader("shaders/utils/test_texture_2_buffer.glsl");
		String paramsUniform = "paramsC";
		main_source = main_source.replace("format_texture", format_texture);
		main_source = main_source.replace("format_buffer", format_buffer);
		if ( isVec4 ){
			main_source = main_source.replace("", "");
		}

		String program = ComputeUtils.setupPrecisionAndLayout(main_source, sizes);
		String offset = Integer.toString(textureParams.getFloatOffset() / nFloats);
		program = program.replace("IN_OFFSET", offset);

		int ourComputeProgram = ShaderUtils.createComputeProgram(program);
		int paramsUniformLocation = GLES31.glGetUniformLocation(ourComputeProgram, paramsUniform);

		int[] DataDim = {textureParams.getWidth(), textureParams.getHeight(), 0, 0};

		int[] bufferId = new int[1];
		GLES31.glGenBuffers(1, bufferId, 0);
		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, bufferId[0]);
		// getBufferSize bytes are reserved with no initial data.
		GLES31.glBufferData(GLES31.GL_SHADER_STORAGE_BUFFER, textureParams.getBufferSize(), null, GLES31.GL_DYNAMIC_COPY);
		GLES31.glBindBuffer(GLES31.GL_SHADER_STORAGE_BUFFER, 0);
		int ssbo = bufferId[0];

		GLES31.glUseProgram(ourComputeProgram);
		// The roles are swapped from the upload: the texture is on image unit 0 as read-only and
		// the buffer on binding 1.
		GLES31.glBindImageTexture(0, textureParams.getTextureId(), 0, true, 0, GLES31.GL_READ_ONLY, textureParams.getInternalFormat()); // textureFrom
		GLES31.glBindBufferBase(GLES31.GL_SHADER_STORAGE_BUFFER, 1, ssbo);
		GLES20.glUniform4iv(paramsUniformLocation, 1, DataDim, 0);
		GLES31.glDispatchCompute(sizes.numGroupsX, sizes.numGroupsY, sizes.numGroupsZ);
		GLES31.glMemoryBarrier(GLES31.GL_ALL_BARRIER_BITS);
		ShaderUtils.checkGlError(" getFloatsFromTexture.glDispatchCompute() ");
		GLES31.glFinish();

		// The data is read back after glFinish and before the buffer is deleted.
		float[] output = BufferReader.readFloats(ssbo, textureParams.getBufferSize(),4);

		GLES31.glUseProgram(0);
		GLES31.glDeleteBuffers(1, bufferId, 0);
		GLES31.glDeleteProgram(ourComputeProgram);
		return output;
	}
}
