/*
 * Defines a U-shaped convolutional network for four-channel 96x96 inputs and builds it twice into
 * the inherited nn graph: once for the image/mask pair at index 0 and once for the photo/gaze pair
 * at index 1. The constructor first allocates every tensor, placing the intermediates in one
 * shared buffer. It then registers, for each pair, an input, the layer sequence built by
 * processNN, and an output. Both passes reuse the same intermediate tensors, weight offsets and
 * final tensor, so the second pass overwrites what the first produced. The getters report the
 * 96x96 input size and mask channel 1.
 */
package com.fenriro.tech.demo.nn;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseNetwork;
import unnamed.ConvBuilder;
import unnamed.InputBuilder;
import unnamed.LayerOperation;
import unnamed.OutputBuilder;
import unnamed.PoolBuilder;
import unnamed.ShaderUtils;
import unnamed.TensorBuilder;
import unnamed.TextureParams;
import unnamed.UnpoolingLayer;
import unnamed.UnpoolingParams;

@Keep
public class NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686 extends BaseNetwork {


  /**
   * Every tensor is allocated before any operation refers to it, which is why all allocation
   * blocks come before the input, layer and output registrations.
   */
  public NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686(String modelName) {
    super(modelName);
    TextureParams image;
    {
        final TensorBuilder builder_image = nn.newTensor();
        // image and photo have four channels at 96x96, matching getInputSizeX/Y; mask and gaze are
        // one-channel planes of the same size, and none of these four tensors gets a region of the
        // shared buffer.
        builder_image.setShape(1,4,96,96);
        image = builder_image.build();
    }
    TextureParams mask;
    {
        final TensorBuilder builder_mask = nn.newTensor();
        builder_mask.setShape(1,1,96,96);
        mask = builder_mask.build();
    }
    TextureParams photo;
    {
        final TensorBuilder builder_photo = nn.newTensor();
        builder_photo.setShape(1,4,96,96);
        photo = builder_photo.build();
    }
    TextureParams gaze;
    {
        final TensorBuilder builder_gaze = nn.newTensor();
        builder_gaze.setShape(1,1,96,96);
        gaze = builder_gaze.build();
    }
    TextureParams gg_pool3__buffer;
    {
        final TensorBuilder builder_gg_pool3__buffer = nn.newTensor();
        // Shared store of 700416 elements for every intermediate tensor. Each setBuffer below
        // takes an offset and a length into it, and the length always equals the product of the
        // shape, e.g. 8*48*48 = 18432 for encoder_conv_0_0. The regions used span 46080 to 663552
        // and overlap only where a child tensor is nested inside its parent. A skip result
        // therefore stays intact until it is read.
        builder_gg_pool3__buffer.setSize(700416);
        gg_pool3__buffer = builder_gg_pool3__buffer.build();
    }
    TextureParams encoder_conv_0_0;
    {
        final TensorBuilder builder_encoder_conv_0_0 = nn.newTensor();
        builder_encoder_conv_0_0.setShape(1,8,48,48);
        builder_encoder_conv_0_0.setBuffer(gg_pool3__buffer, 156672, 18432);
        encoder_conv_0_0 = builder_encoder_conv_0_0.build();
    }
    TextureParams pool_0;
    {
        final TensorBuilder builder_pool_0 = nn.newTensor();
        builder_pool_0.setShape(1,12,24,24);
        builder_pool_0.setBuffer(gg_pool3__buffer, 221184, 6912);
        pool_0 = builder_pool_0.build();
    }
    TextureParams encoder_conv_1_0;
    {
        final TensorBuilder builder_encoder_conv_1_0 = nn.newTensor();
        builder_encoder_conv_1_0.setShape(1,32,24,24);
        builder_encoder_conv_1_0.setBuffer(gg_pool3__buffer, 228096, 18432);
        encoder_conv_1_0 = builder_encoder_conv_1_0.build();
    }
    TextureParams pool_1;
    {
        final TensorBuilder builder_pool_1 = nn.newTensor();
        builder_pool_1.setShape(1,64,12,12);
        builder_pool_1.setBuffer(gg_pool3__buffer, 281088, 9216);
        pool_1 = builder_pool_1.build();
    }
    TextureParams encoder_conv_2_0;
    {
        final TensorBuilder builder_encoder_conv_2_0 = nn.newTensor();
        builder_encoder_conv_2_0.setShape(1,64,12,12);
        builder_encoder_conv_2_0.setBuffer(gg_pool3__buffer, 290304, 9216);
        encoder_conv_2_0 = builder_encoder_conv_2_0.build();
    }
    TextureParams encoder_conv_2_1;
    {
        final TensorBuilder builder_encoder_conv_2_1 = nn.newTensor();
        builder_encoder_conv_2_1.setShape(1,32,12,12);
        builder_encoder_conv_2_1.setBuffer(gg_pool3__buffer, 299520, 4608);
        encoder_conv_2_1 = builder_encoder_conv_2_1.build();
    }
    TextureParams interpolation_2;
    {
        final TensorBuilder builder_interpolation_2 = nn.newTensor();
        builder_interpolation_2.setShape(1,64,12,12);
        builder_interpolation_2.setBuffer(gg_pool3__buffer, 271872, 9216);
        interpolation_2 = builder_interpolation_2.build();
    }
    TextureParams mid_conv_0;
    {
        final TensorBuilder builder_mid_conv_0 = nn.newTensor();
        builder_mid_conv_0.setShape(1,32,12,12);
        builder_mid_conv_0.setBuffer(gg_pool3__buffer, 271872, 4608);
        // mid_conv_0 and mid_conv_1 split interpolation_2's region in half: channels 0-31 at
        // 271872 and channels 32-63 at 276480 (271872 + 4608). What processNN writes into the two
        // halves is already the 64-channel input of the first upsampling, and no separate
        // concatenation operation is added.
        builder_mid_conv_0.setParent(interpolation_2, 0);
        mid_conv_0 = builder_mid_conv_0.build();
    }
    TextureParams mid_conv_1;
    {
        final TensorBuilder builder_mid_conv_1 = nn.newTensor();
        builder_mid_conv_1.setShape(1,32,12,12);
        builder_mid_conv_1.setBuffer(gg_pool3__buffer, 276480, 4608);
        builder_mid_conv_1.setParent(interpolation_2, 32);
        mid_conv_1 = builder_mid_conv_1.build();
    }
    TextureParams interpolation_1;
    {
        final TensorBuilder builder_interpolation_1 = nn.newTensor();
        builder_interpolation_1.setShape(1,64,24,24);
        builder_interpolation_1.setBuffer(gg_pool3__buffer, 304128, 36864);
        interpolation_1 = builder_interpolation_1.build();
    }
    TextureParams decoder_conv_2_0;
    {
        final TensorBuilder builder_decoder_conv_2_0 = nn.newTensor();
        builder_decoder_conv_2_0.setShape(1,44,24,24);
        builder_decoder_conv_2_0.setBuffer(gg_pool3__buffer, 246528, 25344);
        decoder_conv_2_0 = builder_decoder_conv_2_0.build();
    }
    TextureParams decoder_conv_1_0;
    {
        final TensorBuilder builder_decoder_conv_1_0 = nn.newTensor();
        builder_decoder_conv_1_0.setShape(1,12,24,24);
        builder_decoder_conv_1_0.setBuffer(gg_pool3__buffer, 246528, 6912);
        // decoder_conv_2_0 is split the same way: 12 channels here at 246528 (12*576 = 6912), then
        // decoder_conv_2_1 from channel 12 at 246528 + 6912 = 253440, 32 channels long, giving 12
        // + 32 = 44.
        builder_decoder_conv_1_0.setParent(decoder_conv_2_0, 0);
        decoder_conv_1_0 = builder_decoder_conv_1_0.build();
    }
    TextureParams decoder_conv_2_1;
    {
        final TensorBuilder builder_decoder_conv_2_1 = nn.newTensor();
        builder_decoder_conv_2_1.setShape(1,32,24,24);
        builder_decoder_conv_2_1.setBuffer(gg_pool3__buffer, 253440, 18432);
        builder_decoder_conv_2_1.setParent(decoder_conv_2_0, 12);
        decoder_conv_2_1 = builder_decoder_conv_2_1.build();
    }
    TextureParams interpolation_0;
    {
        final TensorBuilder builder_interpolation_0 = nn.newTensor();
        builder_interpolation_0.setShape(1,44,48,48);
        builder_interpolation_0.setBuffer(gg_pool3__buffer, 340992, 101376);
        interpolation_0 = builder_interpolation_0.build();
    }
    TextureParams decoder_conv_1_1;
    {
        final TensorBuilder builder_decoder_conv_1_1 = nn.newTensor();
        builder_decoder_conv_1_1.setShape(1,20,48,48);
        builder_decoder_conv_1_1.setBuffer(gg_pool3__buffer, 175104, 46080);
        decoder_conv_1_1 = builder_decoder_conv_1_1.build();
    }
    TextureParams decoder_conv_0_0;
    {
        final TensorBuilder builder_decoder_conv_0_0 = nn.newTensor();
        builder_decoder_conv_0_0.setShape(1,8,48,48);
        builder_decoder_conv_0_0.setBuffer(gg_pool3__buffer, 175104, 18432);
        // decoder_conv_1_1 holds decoder_conv_0_0 (channels 0-7) at 175104 and decoder_conv_0_1
        // (channels 8-19) at 175104 + 18432 = 193536, so 8 + 12 = 20.
        builder_decoder_conv_0_0.setParent(decoder_conv_1_1, 0);
        decoder_conv_0_0 = builder_decoder_conv_0_0.build();
    }
    TextureParams decoder_conv_0_1;
    {
        final TensorBuilder builder_decoder_conv_0_1 = nn.newTensor();
        builder_decoder_conv_0_1.setShape(1,12,48,48);
        builder_decoder_conv_0_1.setBuffer(gg_pool3__buffer, 193536, 27648);
        builder_decoder_conv_0_1.setParent(decoder_conv_1_1, 8);
        decoder_conv_0_1 = builder_decoder_conv_0_1.build();
    }
    TextureParams last_conv_0;
    {
        final TensorBuilder builder_last_conv_0 = nn.newTensor();
        builder_last_conv_0.setShape(1,20,96,96);
        builder_last_conv_0.setBuffer(gg_pool3__buffer, 442368, 184320);
        last_conv_0 = builder_last_conv_0.build();
    }
    TextureParams last_conv_1;
    {
        final TensorBuilder builder_last_conv_1 = nn.newTensor();
        builder_last_conv_1.setShape(1,12,96,96);
        builder_last_conv_1.setBuffer(gg_pool3__buffer, 46080, 110592);
        last_conv_1 = builder_last_conv_1.build();
    }
    TextureParams out_convolution_0;
    {
        final TensorBuilder builder_out_convolution_0 = nn.newTensor();
        builder_out_convolution_0.setShape(1,4,96,96);
        builder_out_convolution_0.setBuffer(gg_pool3__buffer, 46080, 36864);
        // last_conv_1 holds out_convolution_0 (channels 0-3) at 46080 and out_convolution_1
        // (channels 4-11) at 46080 + 36864 = 82944. The 8-channel part is written by the very
        // first convolution and read only by the last.
        builder_out_convolution_0.setParent(last_conv_1, 0);
        out_convolution_0 = builder_out_convolution_0.build();
    }
    TextureParams out_convolution_1;
    {
        final TensorBuilder builder_out_convolution_1 = nn.newTensor();
        builder_out_convolution_1.setShape(1,8,96,96);
        builder_out_convolution_1.setBuffer(gg_pool3__buffer, 82944, 73728);
        builder_out_convolution_1.setParent(last_conv_1, 4);
        out_convolution_1 = builder_out_convolution_1.build();
    }
    TextureParams operation_Iris__up;
    {
        final TensorBuilder builder_operation_Iris__up = nn.newTensor();
        builder_operation_Iris__up.setShape(1,4,96,96);
        // Final four-channel result, in a region no other tensor touches. Both passes write it, so
        // outputs 0 and 1 register the same tensor.
        builder_operation_Iris__up.setBuffer(gg_pool3__buffer, 626688, 36864);
        operation_Iris__up = builder_operation_Iris__up.build();
    }

    {
      // Input index 0 binds image with mask; both inputs use the same name string, so only the
      // index tells them apart.
      final InputBuilder op = nn.newInput();
      op.setMask(mask);
      op.setTexture(image);
      op.setIndex(0);
      op.setName("operation_Iris__input.float32");
      op.build();
    }
    {
      // Arguments bind by position, not by name, and most differ from processNN's parameter names:
      // encoder_conv_0_0 arrives as pool_0, and out_convolution_1 arrives as interpolation_11.
      // Trace by position before changing either list.
      processNN(image, encoder_conv_0_0, pool_0, encoder_conv_1_0, pool_1, encoder_conv_2_0, encoder_conv_2_1, interpolation_2, mid_conv_0, mid_conv_1, interpolation_1, decoder_conv_2_0, decoder_conv_1_0, decoder_conv_2_1, interpolation_0, decoder_conv_1_1, decoder_conv_0_0, decoder_conv_0_1, last_conv_0, last_conv_1, out_convolution_0, out_convolution_1, operation_Iris__up);
    }
    {
      // The 1 passed with the mask is the same value getMaskChannel returns.
      final OutputBuilder op = nn.newOutput();
      op.setTexture(operation_Iris__up);
      op.setMask(mask, 1);
      op.setIndex(0);
      op.setName("operation_Iris__output.float32");
      op.build();
    }
    {
      final InputBuilder op = nn.newInput();
      op.setMask(gaze);
      op.setTexture(photo);
      op.setIndex(1);
      op.setName("operation_Iris__input.float32");
      op.build();
    }
    {
      // Same tensors as the first call, with photo in place of image, so this pass adds a second
      // copy of every layer over the same buffer regions and weight offsets.
      processNN(photo, encoder_conv_0_0, pool_0, encoder_conv_1_0, pool_1, encoder_conv_2_0, encoder_conv_2_1, interpolation_2, mid_conv_0, mid_conv_1, interpolation_1, decoder_conv_2_0, decoder_conv_1_0, decoder_conv_2_1, interpolation_0, decoder_conv_1_1, decoder_conv_0_0, decoder_conv_0_1, last_conv_0, last_conv_1, out_convolution_0, out_convolution_1, operation_Iris__up);
    }
    {
      final OutputBuilder op = nn.newOutput();
      op.setTexture(operation_Iris__up);
      op.setMask(gaze, 1);
      op.setIndex(1);
      op.setName("operation_Iris__output.float32");
      op.build();
    }
  }

  // Adds the encoder/decoder layers that turn the given input into operation_Iris__up.
  private void processNN(TextureParams image, TextureParams pool_0, TextureParams pool_1, TextureParams pool_2, TextureParams pool_3, TextureParams pool_4, TextureParams pool_5, TextureParams pool_6, TextureParams pool_7, TextureParams interpolation_0, TextureParams decoder_conv_1_0, TextureParams interpolation_1, TextureParams interpolation_2, TextureParams interpolation_3, TextureParams interpolation_4, TextureParams interpolation_5, TextureParams interpolation_6, TextureParams interpolation_7, TextureParams interpolation_8, TextureParams interpolation_9, TextureParams interpolation_10, TextureParams interpolation_11, TextureParams operation_Iris__up){
    {
      // First convolution, from 4 input channels to out_convolution_1's 8 at 96x96: 3*3*4*8 = 288
      // weights, then 8 biases at offset 288. Every convolution keeps this packing: weightsSize =
      // 9 * in * out, biasOffset = weightsOffset + weightsSize, and the next weightsOffset =
      // biasOffset + biasSize. The weight data is thus read as one contiguous run ending at
      // 108304. A 3x3 kernel with padding 1 and stride 1 keeps the spatial size.
      final ConvBuilder op = nn.newConvolution();
      op.input = image;
      op.outputs.add(interpolation_11);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 0;
      op.weightsSize = 288;
      op.biasOffset = 288;
      op.biasSize = 8;
      op.name = "operation_Iris__encoder_conv_0_0_M_M.float32";
      op.build();
    }
    {
      // A 2x2 window with stride 2 and no padding halves each side: 96 becomes 48, written into
      // encoder_conv_0_0.
      final PoolBuilder op = new PoolBuilder(nn);
      op.input = interpolation_11;
      op.outputs.add(pool_0);
      op.kernelWidth = 2;
      op.kernelHeight = 2;
      op.setPadding(0,0,0,0);
      op.strideX = 2;
      op.strideY = 2;
      op.name = "operation_Iris__pool_0.float32";
      op.build();
    }
    {
      // Goes from 8 to 12 channels at 48x48 (9*8*12 = 864) into decoder_conv_0_1, channels 8-19 of
      // decoder_conv_1_1. That result is held until the last upsampling reads it.
      final ConvBuilder op = nn.newConvolution();
      op.input = pool_0;
      op.outputs.add(interpolation_7);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 296;
      op.weightsSize = 864;
      op.biasOffset = 1160;
      op.biasSize = 12;
      op.name = "operation_Iris__encoder_conv_1_0_M_M.float32";
      op.build();
    }
    {
      // Halves decoder_conv_0_1 to 24x24, into the tensor the constructor calls pool_0.
      final PoolBuilder op = new PoolBuilder(nn);
      op.input = interpolation_7;
      op.outputs.add(pool_1);
      op.kernelWidth = 2;
      op.kernelHeight = 2;
      op.setPadding(0,0,0,0);
      op.strideX = 2;
      op.strideY = 2;
      op.name = "operation_Iris__pool_1.float32";
      op.build();
    }
    {

      // Goes from 12 to 32 channels at 24x24 (9*12*32 = 3456) into encoder_conv_1_0.
      final ConvBuilder op = nn.newConvolution();
      op.input = pool_1;
      op.outputs.add(pool_2);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 1172;
      op.weightsSize = 3456;
      op.biasOffset = 4628;
      op.biasSize = 32;
      op.name = "operation_Iris__encoder_conv_2_0_M_M.float32";
      op.build();
    }
    {

      // Goes from 32 to 32 channels into decoder_conv_2_1, the upper 32 channels of
      // decoder_conv_2_0, which is the skip input of the second upsampling.
      final ConvBuilder op = nn.newConvolution();
      op.input = pool_2;
      op.outputs.add(interpolation_3);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 4660;
      op.weightsSize = 9216;
      op.biasOffset = 13876;
      op.biasSize = 32;
      op.name = "operation_Iris__encoder_conv_2_1_M_M.float32";
      op.build();
    }
    {
      // Halves decoder_conv_2_1 to 12x12 into mid_conv_1, the upper half of interpolation_2. This
      // result is both the next convolution's input and a skip.
      final PoolBuilder op = new PoolBuilder(nn);
      op.input = interpolation_3;
      op.outputs.add(interpolation_0);
      op.kernelWidth = 2;
      op.kernelHeight = 2;
      op.setPadding(0,0,0,0);
      op.strideX = 2;
      op.strideY = 2;
      op.name = "operation_Iris__pool_2.float32";
      op.build();
    }
    {

      // The 12x12 stage starts here and runs 32 to 64, 64 to 64, 64 to 32 and 32 to 32 channels,
      // through pool_1, encoder_conv_2_0 and encoder_conv_2_1.
      final ConvBuilder op = nn.newConvolution();
      op.input = interpolation_0;
      op.outputs.add(pool_3);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 13908;
      op.weightsSize = 18432;
      op.biasOffset = 32340;
      op.biasSize = 64;
      op.name = "operation_Iris__mid_conv_0_M_M.float32";
      op.build();
    }
    {

      final ConvBuilder op = nn.newConvolution();
      op.input = pool_3;
      op.outputs.add(pool_4);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 32404;
      op.weightsSize = 36864;
      op.biasOffset = 69268;
      op.biasSize = 64;
      op.name = "operation_Iris__mid_conv_1_M_M.float32";
      op.build();
    }
    {

      final ConvBuilder op = nn.newConvolution();
      op.input = pool_4;
      op.outputs.add(pool_5);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 69332;
      op.weightsSize = 18432;
      op.biasOffset = 87764;
      op.biasSize = 32;
      op.name = "operation_Iris__decoder_conv_2_0_M_M.float32";
      op.build();
    }
    {

      // Writes mid_conv_0, the lower half of interpolation_2. After this step interpolation_2
      // holds this result in channels 0-31 and the pooled 12x12 skip in channels 32-63.
      final ConvBuilder op = nn.newConvolution();
      op.input = pool_5;
      op.outputs.add(pool_7);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 87796;
      op.weightsSize = 9216;
      op.biasOffset = 97012;
      op.biasSize = 32;
      op.name = "operation_Iris__decoder_conv_2_1_M_M.float32";
      op.build();
    }
    {
      // Scale 2 upsamples interpolation_2 from 12x12 to 24x24 into interpolation_1, keeping 64
      // channels. Unlike the builders, the layer is made directly and appended to nn.operations
      // here, so its position follows the order of these blocks.
      final List<TextureParams> outputs = new ArrayList<>();
      outputs.add(decoder_conv_1_0);
      final UnpoolingParams.Builder builder = new UnpoolingParams.Builder();
      builder.setInput(pool_6);
      builder.outputs.addAll(outputs);
      builder.setScale(2, 2);
      final UnpoolingParams params = new UnpoolingParams(builder);
      ShaderUtils.log("create UnPooling START");
      final UnpoolingLayer layer = new UnpoolingLayer(nn.context, nn.resources, params);
      ShaderUtils.log("create UnPooling END");
      nn.operations.add(new LayerOperation(2, layer, "operation_Iris__upsampling_2.float32"));
    }
    {

      // Goes from 64 to 12 channels at 24x24 (9*64*12 = 6912) into decoder_conv_1_0, the lower 12
      // channels of decoder_conv_2_0.
      final ConvBuilder op = nn.newConvolution();
      op.input = decoder_conv_1_0;
      op.outputs.add(interpolation_2);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 97044;
      op.weightsSize = 6912;
      op.biasOffset = 103956;
      op.biasSize = 12;
      op.name = "operation_Iris__decoder_conv_1_0_M_M.float32";
      op.build();
    }
    {
      // Doubles the 44-channel decoder_conv_2_0 to 48x48 into interpolation_0.
      final List<TextureParams> outputs = new ArrayList<>();
      outputs.add(interpolation_4);
      final UnpoolingParams.Builder builder = new UnpoolingParams.Builder();
      builder.setInput(interpolation_1);
      builder.outputs.addAll(outputs);
      builder.setScale(2, 2);
      final UnpoolingParams params = new UnpoolingParams(builder);
      ShaderUtils.log("create UnPooling START");
      final UnpoolingLayer layer = new UnpoolingLayer(nn.context, nn.resources, params);
      ShaderUtils.log("create UnPooling END");
      nn.operations.add(new LayerOperation(2, layer, "operation_Iris__upsampling_1.float32"));
    }
    {

      // Goes from 44 to 8 channels (9*44*8 = 3168) into decoder_conv_0_0, channels 0-7 of
      // decoder_conv_1_1.
      final ConvBuilder op = nn.newConvolution();
      op.input = interpolation_4;
      op.outputs.add(interpolation_6);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 103968;
      op.weightsSize = 3168;
      op.biasOffset = 107136;
      op.biasSize = 8;
      op.name = "operation_Iris__decoder_conv_0_0_M_M.float32";
      op.build();
    }
    {
      // Doubles the 20-channel decoder_conv_1_1 to 96x96 into last_conv_0.
      final List<TextureParams> outputs = new ArrayList<>();
      outputs.add(interpolation_8);
      final UnpoolingParams.Builder builder = new UnpoolingParams.Builder();
      builder.setInput(interpolation_5);
      builder.outputs.addAll(outputs);
      builder.setScale(2, 2);
      final UnpoolingParams params = new UnpoolingParams(builder);
      ShaderUtils.log("create UnPooling START");
      final UnpoolingLayer layer = new UnpoolingLayer(nn.context, nn.resources, params);
      ShaderUtils.log("create UnPooling END");
      nn.operations.add(new LayerOperation(2, layer, "operation_Iris__upsampling_0.float32"));
    }
    {

      // Goes from 20 to 4 channels (9*20*4 = 720) into out_convolution_0, channels 0-3 of
      // last_conv_1. Channels 4-11 of last_conv_1 still hold the first convolution's output.
      final ConvBuilder op = nn.newConvolution();
      op.input = interpolation_8;
      op.outputs.add(interpolation_10);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.activation = 1;
      op.weightsOffset = 107144;
      op.weightsSize = 720;
      op.biasOffset = 107864;
      op.biasSize = 4;
      op.name = "operation_Iris__last_conv_0_M_M.float32";
      op.build();
    }
    {

      // Reads all 12 channels of last_conv_1 and writes the 4-channel operation_Iris__up (9*12*4 =
      // 432). It is the only convolution that does not assign activation, so the builder's own
      // value stays.
      final ConvBuilder op = nn.newConvolution();
      op.input = interpolation_9;
      op.outputs.add(operation_Iris__up);
      op.kernelWidth = 3;
      op.kernelHeight = 3;
      op.setPadding(1,1,1,1);
      op.strideX = 1;
      op.strideY = 1;
      op.weightsOffset = 107868;
      op.weightsSize = 432;
      op.biasOffset = 108300;
      op.biasSize = 4;
      op.name = "operation_Iris__out_convolution.float32";
      op.build();
    }

  }

  /**
   * 96 matches the spatial size of every input tensor shape in the constructor, so the two must
   * change together.
   */
  public int getInputSizeX() {
    return 96;
  }

  public int getInputSizeY() {
    return 96;
  }
  /**
   * Matches the channel value passed with the mask in both output registrations.
   */
  public int getMaskChannel() {return 1;}
}
