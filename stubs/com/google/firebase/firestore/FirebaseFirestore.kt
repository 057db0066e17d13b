// Stand-in for Cloud Firestore, which no registry here serves (see README, stubs/): the members
// that the app calls, over documents kept in memory for the life of the process. Objects are
// stored and read back by field name; queries filter, order and limit for real.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Modifier

class FirebaseFirestore private constructor() {
    internal val documents = mutableMapOf<String, MutableMap<String, Map<String, Any?>>>()
    private val listeners = mutableMapOf<String, MutableList<(DocumentSnapshot?, FirebaseFirestoreException?) -> Unit>>()

    fun collection(name: String) = CollectionReference(this, name)

    fun batch() = WriteBatch()

    internal fun read(ref: DocumentReference) = DocumentSnapshot(ref, documents[ref.collection]?.get(ref.id))

    internal fun write(ref: DocumentReference, data: Map<String, Any?>) {
        documents.getOrPut(ref.collection) { mutableMapOf() }[ref.id] = data
        // Listeners run synchronously inside the write in this stub, unlike Firestore, which
        // delivers snapshot events later through its callback executor (the main thread by
        // default).
        listeners[ref.path]?.toList()?.forEach { it(read(ref), null) }
    }

    internal fun listen(
        ref: DocumentReference,
        listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit,
    ): ListenerRegistration {
        listeners.getOrPut(ref.path) { mutableListOf() }.add(listener)
        // The first snapshot reaches the listener before listen returns here, whereas Firestore
        // delivers it asynchronously.
        listener(read(ref), null)
        return ListenerRegistration { listeners[ref.path]?.remove(listener) }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface ListenerRegistration {
    fun remove()
}

open class Query internal constructor(
    internal val firestore: FirebaseFirestore,
    internal val collection: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
    private val order: Pair<String, Direction>? = null,
    private val limit: Long = Long.MAX_VALUE,
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = where { compare(it[field], value) == 0 }

    fun whereGreaterThanOrEqualTo(field: String, value: Any) =
        where { it[field] != null && compare(it[field], value) >= 0 }

    fun orderBy(field: String, direction: Direction) = Query(firestore, collection, filters, field to direction, limit)

    fun limit(limit: Long) = Query(firestore, collection, filters, order, limit)

    fun get(): Task<QuerySnapshot> {
        var found = firestore.documents[collection].orEmpty().filterValues { data -> filters.all { it(data) } }.keys.toList()
        // Documents lacking the ordered field stay in the results here, sorted as null ahead of
        // the rest when ascending; Firestore's orderBy leaves such documents out.
        order?.let { (field, direction) ->
            val byField = Comparator<String> { a, b -> compare(firestore.documents[collection]!![a]!![field], firestore.documents[collection]!![b]!![field]) }
            found = found.sortedWith(if (direction == Direction.ASCENDING) byField else byField.reversed())
        }
        val refs = found.take(limit.coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).map { DocumentReference(firestore, collection, it) }
        return Tasks.forResult(QuerySnapshot(refs.map(firestore::read)))
    }

    private fun where(filter: (Map<String, Any?>) -> Boolean) = Query(firestore, collection, filters + filter, order, limit)

    // Numbers compare by value whatever their type, as Firestore stores them all alike.
    @Suppress("UNCHECKED_CAST")
    private fun compare(a: Any?, b: Any?): Int = when {
        a == null || b == null -> if (a == b) 0 else if (a == null) -1 else 1
        a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
        a::class == b::class && a is Comparable<*> -> (a as Comparable<Any>).compareTo(b)
        else -> if (a == b) 0 else a.toString().compareTo(b.toString())
    }
}

class CollectionReference internal constructor(firestore: FirebaseFirestore, collection: String) :
    Query(firestore, collection) {
    fun document(id: String) = DocumentReference(firestore, collection, id)
}

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    internal val collection: String,
    val id: String,
) {
    internal val path = "$collection/$id"

    // A Map is stored as it is; any other object by its fields' names.
    fun set(data: Any): Task<Void?> {
        @Suppress("UNCHECKED_CAST")
        firestore.write(this, data as? Map<String, Any?> ?: fieldsOf(data).associate { it.name to it.get(data) })
        return Tasks.forResult(null)
    }

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(firestore.read(this))

    fun addSnapshotListener(listener: (DocumentSnapshot?, FirebaseFirestoreException?) -> Unit) =
        firestore.listen(this, listener)

    internal fun update(field: String, value: Any?) {
        val data = firestore.read(this).data ?: throw FirebaseFirestoreException("No document to update: $path")
        firestore.write(this, data + (field to value))
    }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference, internal val data: Map<String, Any?>?) {
    fun exists() = data != null

    // Builds the object with its no-argument constructor, then fills each field stored under its name.
    fun <T> toObject(type: Class<T>): T? {
        val stored = data ?: return null
        val target = type.getDeclaredConstructor().newInstance()
        for (field in fieldsOf(target as Any)) {
            if (!stored.containsKey(field.name)) continue
            val value = stored[field.name]
            field.set(target, when (field.type) {
                Int::class.javaPrimitiveType -> (value as Number).toInt()
                Long::class.javaPrimitiveType -> (value as Number).toLong()
                else -> value
            })
        }
        return target
    }
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty get() = documents.isEmpty()

    fun <T> toObjects(type: Class<T>): List<T> = documents.mapNotNull { it.toObject(type) }
}

// Applies its updates together on commit.
class WriteBatch internal constructor() {
    private val updates = mutableListOf<() -> Unit>()

    fun update(ref: DocumentReference, field: String, value: Any?): WriteBatch {
        updates += { ref.update(field, value) }
        return this
    }

    fun commit(): Task<Void?> {
        // Updates run one by one, so a missing document throws out of commit with earlier updates
        // already written, unlike Firestore, whose batch is applied all or nothing and reports
        // failure through the returned Task.
        updates.forEach { it() }
        updates.clear()
        return Tasks.forResult(null)
    }
}

private fun fieldsOf(obj: Any) =
    obj.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }
