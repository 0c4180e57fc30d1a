// The app's cloud functions. The two push functions also write an Activity row for each
// receiver, which the app's unread count and activity screen read.

function pointer(className, id) {
  return Parse.Object.extend(className).createWithoutData(id);
}

function userPointer(id) {
  return Parse.User.createWithoutData(id);
}

async function activityType(name) {
  const query = new Parse.Query('ActivityType').equalTo('name', name);
  const found = await query.first({ useMasterKey: true });
  return found || new Parse.Object('ActivityType').save({ name }, { useMasterKey: true });
}

async function pushTo(userIds, data) {
  const installations = new Parse.Query(Parse.Installation).containedIn('user', userIds.map(userPointer));
  await Parse.Push.send({ where: installations, data }, { useMasterKey: true });
}

async function writeActivities(request, userIds, typeName, extra) {
  const type = await activityType(typeName);
  const { productId, alert } = request.params;
  await Parse.Object.saveAll(userIds.map((id) => {
    const activity = new Parse.Object('Activity', { toUser: userPointer(id), activityType: type, content: alert, unread: true, ...extra });
    if (request.user) activity.set('fromUser', request.user);
    if (productId) activity.set('product', pointer('Products', productId));
    return activity;
  }), { useMasterKey: true });
}

Parse.Cloud.define('resetBadgeByUser', async (request) => {
  const installations = await new Parse.Query(Parse.Installation)
    .equalTo('user', userPointer(request.params.user)).find({ useMasterKey: true });
  installations.forEach((installation) => installation.set('badge', 0));
  await Parse.Object.saveAll(installations, { useMasterKey: true });
  return 'reset ' + installations.length;
});

Parse.Cloud.define('pushNotificationForPM', async (request) => {
  const { receiverId, type, alert, roomId, productId } = request.params;
  await writeActivities(request, [receiverId], 'PrivateMessage', {
    chatRoom: pointer('Chatroom', roomId),
  });
  await pushTo([receiverId], { type, alert, roomId, productId });
  return 'pushed';
});

Parse.Cloud.define('pushNotificationForComment', async (request) => {
  const { userIds, type, alert, productId } = request.params;
  const ids = userIds.split(',').filter((id) => id);
  await writeActivities(request, ids, 'Comment', {});
  await pushTo(ids, { type, alert, productId });
  return 'pushed';
});
