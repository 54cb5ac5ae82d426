/*
 * Small stateless helpers that each do one arithmetic step, string concatenation, StringBuilder
 * append, map insertion or VLC table setup. They share no state; the only things changed are
 * arguments the caller passes in, such as a builder or a map, which the append and put helpers
 * change in place. Kotlin string concatenation turns a null String? into the text "null" instead
 * of failing, so concatLong(null, 5) gives "null5".
 */
@file:JvmName("TextMathUtils")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.text

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.googlecode.mp4parser.RequiresParseDetailAspect
import kotlinx.coroutines.channels.ReceiveChannel
import org.aspectj.lang.JoinPoint
import org.jcodec.codecs.h264.H264Const
import org.jcodec.common.io.VLC
import org.jcodec.common.io.VLCBuilder
import org.jcodec.containers.mxf.model.UL

/**
 * Divides by the product, so angle 0, factor 2 and value 10 give 10 / (1 * 2) = 5. A zero factor,
 * or an angle whose cosine is zero, gives Infinity or NaN instead of throwing.
 */
fun divideByCosine(angle: Double, factor: Double, value: Double): Double = value / (Math.cos(angle) * factor)

fun scaleAndOffset(value: Float, origin: Float, scale: Float, offset: Float): Float = (value - origin) * scale + offset

/**
 * Int arithmetic wraps silently on overflow; (2 + 3) * 4 + 1 = 21.
 */
fun scaleSumOffset(first: Int, second: Int, scale: Int, offset: Int): Int = (first + second) * scale + offset

/**
 * Only the char at index reaches transform; an index outside the sequence fails in the sequence's
 * get before transform runs.
 */
fun mapCharAt(sequence: CharSequence, index: Int, transform: Function1<Char, Any?>): Any? = transform(sequence[index])

/**
 * The label is added after whatever the builder already holds, and the whole builder content is
 * returned, not just the label.
 */
fun appendExceptionLabel(view: RecyclerView, builder: StringBuilder): String {
    builder.append(view.exceptionLabel())
    return builder.toString()
}

fun concatLong(prefix: String?, value: Long): String = prefix + value

fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String = prefix + fragment + suffix

fun concatObject(prefix: String?, value: Any?): String = prefix + value

fun concatStrings(first: String?, second: String?): String = first + second

fun concatThree(first: String?, second: String?, third: String?): String = first + second + third

/**
 * Changes the caller's builder; a builder holding "x" with 7 and ';' returns "x7;".
 */
fun appendIntChar(builder: StringBuilder, value: Int, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendIntString(builder: StringBuilder, value: Int, suffix: String?): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendLongChar(builder: StringBuilder, value: Long, suffix: Char): String {
    builder.append(value)
    builder.append(suffix)
    return builder.toString()
}

fun appendStrings(builder: StringBuilder, first: String?, second: String?): String {
    builder.append(first)
    builder.append(second)
    return builder.toString()
}

fun appendUlString(builder: StringBuilder, ul: UL?, suffix: String?): String {
    builder.append(ul)
    builder.append(suffix)
    return builder.toString()
}

fun newBuilder(text: String?): StringBuilder = StringBuilder().append(text)

fun buildString(prefix: String?, value: Int, suffix: String?): StringBuilder =
    StringBuilder().append(prefix).append(value).append(suffix)

/**
 * The aspect's before advice runs first, so if it throws, no builder is created.
 */
fun beginTrackedBuilder(joinPoint: JoinPoint, text: String): StringBuilder {
    RequiresParseDetailAspect.aspectOf().before(joinPoint)
    return StringBuilder(text)
}

/**
 * Replaces any value already stored under key. The returned list is the same object that is stored
 * in the map, so entries added to it show through the map.
 */
fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

fun putNewListInto(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
    val list = ArrayList<Any?>()
    map[key] = list
    return list
}

/**
 * Each set returns the builder, so both codes are added to the caller's builder before getVLC
 * builds the table.
 */
fun buildVlc(builder: VLCBuilder, firstCode: Int, firstPattern: String, secondCode: Int, secondPattern: String): VLC =
    builder.set(firstCode, firstPattern).set(secondCode, secondPattern).getVLC()

fun newVlcBuilder(firstCode: Int, firstPattern: String, secondCode: Int, secondPattern: String): VLCBuilder =
    VLCBuilder().set(firstCode, firstPattern).set(secondCode, secondPattern)

fun setCoeffTokens(
    firstTotalCoeff: Int,
    firstTrailingOnes: Int,
    builder: VLCBuilder,
    firstPattern: String,
    secondTotalCoeff: Int,
    secondTrailingOnes: Int,
    secondPattern: String,
    thirdTotalCoeff: Int,
    thirdTrailingOnes: Int,
    thirdPattern: String
) {
    // Each pair of total coefficient count and trailing ones becomes one code through coeffToken,
    // and that code is bound to its pattern on the caller's builder.
    builder.set(H264Const.coeffToken(firstTotalCoeff, firstTrailingOnes), firstPattern)
    builder.set(H264Const.coeffToken(secondTotalCoeff, secondTrailingOnes), secondPattern)
    builder.set(H264Const.coeffToken(thirdTotalCoeff, thirdTrailingOnes), thirdPattern)
}

// The marker arguments only delimit an inlined finally block and have no effect at runtime.
fun cancelChannel(finallyStartMarker: Int, channel: ReceiveChannel<*>, cause: Throwable?, finallyEndMarker: Int) {
    channel.cancel(cause)
}

fun concatIntNoOp(prefix: String?, value: Int) {
    prefix + value
}

fun concatFragmentNoOp(prefix: String?, fragment: Fragment?) {
    prefix + fragment
}

/**
 * (10 - 4) * 2 + 1 = 13.
 */
fun diffScaleOffset(value: Int, origin: Int, scale: Int, offset: Int): Int = (value - origin) * scale + offset

fun concatInt(prefix: String?, value: Int): String = prefix + value

fun concatIntString(prefix: String?, value: Int, suffix: String?): String = prefix + value + suffix

fun concatToBuilder(first: String?, second: String?): StringBuilder = StringBuilder().append(first).append(second)

/**
 * Multiplication binds first: 2 * 3 + 4 + 5 = 15.
 */
fun multiplyAddSum(first: Int, second: Int, third: Int, fourth: Int): Int = first * second + third + fourth

fun concatNoOp(first: String?, second: String?) {
    first + second
}
